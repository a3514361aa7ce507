package pool

import pooling.ObjectPool

/**
 * A pool of objects to be reused.
 */
class SyncPool(maxSize: Int) : ObjectPool<Any>(maxSize) {
    /**
     * Lock used to synchronize access to the pool.
     */
    private val lock = Any()

    /**
     * Acquire and release lock the same object, so the two never interleave on the pool.
     */
    override fun release(instance: Any): Boolean {
        // Synchronize to make sure two sources don't release the
        // instance simultaneously.
        synchronized(lock) { return super.release(instance) }
    }

    override// Synchronize to make sure two sources don't acquire the
    // instance simultaneously.
    fun acquire(): Any? {
        synchronized(lock) { return super.acquire() }
    }
}
