/*
 * Holds one SharedInstance created at class initialization and returns it from every getInstance
 * call.
 */
package ads.internal;

public final class SharedInstanceHolder {
    public static final SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }
}
