/*
 * Declares SelectHomeworkStudentActivity with no members and no supertype but Object, so it holds
 * no state.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent;

public class SelectHomeworkStudentActivity {
}
