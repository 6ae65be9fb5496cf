/*
 * Declares CMSWebviewActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.student.cms.web;

public class CMSWebviewActivity {
}
