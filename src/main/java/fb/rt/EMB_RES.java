package fb.rt;

/**
 * An embedded resource: a resource that a device holds and that management requests
 * address by its name.
 */
public class EMB_RES extends Resource {
}
