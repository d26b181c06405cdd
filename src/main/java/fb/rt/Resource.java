/*
 * Carries a resource's start, stop and kill down to its function blocks. Each call first runs the
 * FBInstance version on the resource itself, then the same call on the FBManager built for this
 * resource.
 */
package fb.rt;

/**
 * A Resource holds function blocks and manages them with its own FBManager.
 */
public abstract class Resource extends FBInstance {

	/**
	 * the manager of the function blocks of this resource
	 */
	public final FBManager manager = new FBManager(this);

	/**
	 * start this resource and its function blocks
	 */
	@Override
	public void start() {
		super.start();
		manager.start();
	}

	/**
	 * stop this resource and its function blocks
	 */
	@Override
	public void stop() {
		super.stop();
		manager.stop();
	}

	/**
	 * kill this resource and its function blocks
	 */
	@Override
	public void kill() {
		super.kill();
		manager.kill();
	}
}
