/*
 * Declares EnquiryFilterActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.tutor.enquiry.list.filter;

public class EnquiryFilterActivity {
}
