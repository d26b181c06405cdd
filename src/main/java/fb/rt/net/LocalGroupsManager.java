package fb.rt.net;

/**
 * The local communication groups of a device; the device holds one.
 */
public class LocalGroupsManager {
}
