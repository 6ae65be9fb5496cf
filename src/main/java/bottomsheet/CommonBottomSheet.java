package bottomsheet;

public class CommonBottomSheet {
}
