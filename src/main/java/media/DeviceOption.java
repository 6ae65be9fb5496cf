package media;

/** An audio device as the SDK offers it to the app: an id to select it by and a label. */
public class DeviceOption {
    private final String id;
    private final String label;

    public DeviceOption(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
