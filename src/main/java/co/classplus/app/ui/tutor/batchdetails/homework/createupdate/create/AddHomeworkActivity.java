/*
 * Declares AddHomeworkActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.createupdate.create;

public class AddHomeworkActivity {
}
