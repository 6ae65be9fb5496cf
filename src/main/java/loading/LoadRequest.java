/*
 * Names what a Loader loads: the address of the content.
 */
package loading;

public class LoadRequest {
    public final String url;

    public LoadRequest(String url) {
        this.url = url;
    }
}
