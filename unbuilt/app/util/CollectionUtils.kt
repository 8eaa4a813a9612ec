/*
 * Collects small standalone helpers: array copies of collections in the manner of
 * Collection.toArray that cope with a collection changing size during iteration, running animators
 * together behind a placeholder, choosing a set type by capacity, and integer mixing for hashes
 * and modulo. The only shared state is EMPTY_ARRAY, the single instance returned for every empty
 * copy.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import fc.o0_2
import fc.r0_2
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import o5.k_2

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any?>(0)

fun AtomicLong?.addCounter(v: Int) {
    // A null receiver, or a check that is not exactly true, leaves the counter unchanged.
    if (k_2.c().h?.h() == true && this != null) {
        this.getAndAdd(v.toLong())
    }
}

/** Plays the animators together, led by an empty animator spanning the longest delay plus duration. */
fun AnimatorSet.playTogetherWithDelay(animators: MutableList<Animator>) {
    var delayMax: Long = 0
    val size = animators.size
    for (i in 0 until size) {
        val animator = animators[i]
        val delay = animator.startDelay
        // Example: delay 100 with duration 200, plus delay 0 with duration 250, gives delayMax
        // 300.
        delayMax = max(delayMax, delay + animator.duration)
    }
    val placeHolderAnimator = ValueAnimator.ofInt(0, 0)
    placeHolderAnimator.duration = delayMax
    // The caller's list is changed: the placeholder is inserted at index 0, so its size grows by
    // one. An empty list still gets a placeholder of duration 0.
    animators.add(0, placeHolderAnimator)
    this.playTogether(animators)
}

fun Collection<*>.toObjectArray(): Array<Any?> {
    val size = this.size
    if (size == 0) return EMPTY_ARRAY
    val it = this.iterator()
    // Guards against a collection whose size was nonzero but whose iterator is already exhausted.
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // The collection grew while iterating: enlarge by half
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // The collection shrank during iteration, so the array is trimmed to the i elements
            // actually read.
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArrayInto(array: Array<Any?>): Array<Any?> {
    Objects.requireNonNull(array)
    val size: Int = this.size
    if (size == 0) {
        // Following the toArray(T[]) contract, a null is written after the last element (here
        // index 0) so the caller can tell where the data ends.
        if (array.size > 0) array[0] = null
        return array
    }
    val it = this.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    // The caller's array is reused when it is large enough; otherwise a new array of the same
    // component type is created through reflection.
    var result: Array<Any?> = if (size <= array.size) array else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // The collection grew while iterating: enlarge by half
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When the caller's array was filled in place, index i is set to null as the end
            // marker instead of trimming, so the same array is returned.
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}

/**
 * Capacities up to 256 use u.c_2; larger ones use a HashSet with load factor 1.0, so it does not
 * rehash before holding capacity entries.
 */
fun newSetOfCapacity(capacity: Int): MutableSet<Any?> = if (capacity <= 256) u.c_2<Any?>(capacity) else HashSet(capacity, 1.0f)

fun newJob(): fc.i_2 = r0_2(null)

fun cancelJob(context: qb.f) {
    (context[o0_2.b_2.c] as o0_2?)?.y(null)
}

inline val Int.floorMod65536: Int
    get() {
        val r: Int = this % (0xFFFF + 1)
        // Gives a result in 0..65535 even for negative input: -1 becomes 65535, and 70000 becomes
        // 4464.
        return if (r < 0) r + (0xFFFF + 1) else r
    }

inline val Int.mixHash: Int
    get() {
        var h = this.toLong()
        // Multiplying as Long and truncating with toInt keeps the same low 32 bits that an Int
        // multiplication would.
        h *= -862048943
        h = Integer.rotateLeft(h.toInt(), 15).toLong()
        h *= 461845907
        return h.toInt()
    }

val Any?.hashOf: Int
    inline get() {
        // A null receiver has hashCode 0, and mixHash maps 0 to 0, so null hashes to 0.
        return this.hashCode().mixHash
    }
