/*
 * Declares UpdateBatchActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.tutor.createbatch.batchupdate;

public class UpdateBatchActivity {
}
