package batches;

public class BatchesFragment {
}
