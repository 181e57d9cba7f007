/*
 * Tracks failed password attempts and escalates lock-outs through four levels, storing its state
 * as JSON in the app's files directory. incrementAttempts counts each failure. updateAttemptState
 * then checks whether the count for the current level has reached its limit; if so it stamps
 * lastUpdated, records in previousLevel the level whose lock now applies, and moves level up.
 * isAttemptAllowed and getLockTimeText read previousLevel and lastUpdated to decide whether a lock
 * is running and which duration to show. load returns a separate instance rebuilt from the file,
 * save writes the five state fields back, and reset returns everything to the unlocked NORMAL
 * state.
 */
package kk.lock

import android.app.Activity
import app.util.AppLogger
import app.util.FileNameEncoder
import kk.lock.AttemptLimiter.AttemptLevel.HIGH
import kk.lock.AttemptLimiter.AttemptLevel.MEDIUM
import kk.lock.AttemptLimiter.AttemptLevel.NORMAL
import kk.lock.AttemptLimiter.AttemptLevel.VERY_HIGH
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class AttemptLimiter() : Serializable {
    /**
     * Failures counted at the current level; updateAttemptState sets it back to zero each time a
     * lock starts.
     */
    private var attempts: Int = 0
    /**
     * Lock lengths in milliseconds, chosen by previousLevel: NORMAL 20 s, MEDIUM 40 s, HIGH 60 s,
     * VERY_HIGH 120 s. These durations and the limits below are never saved; only the counters,
     * levels and timestamp go to the file.
     */
    private val highLockMillis: Int = 60_000
    /**
     * Wall-clock time the latest lock began; 0 means no lock has started since reset, and
     * isAttemptAllowed treats that as unlocked.
     */
    private var lastUpdated: Long = 0L
    /**
     * Level whose failure limit the next failures count against; reset gives it a non-null value,
     * which save relies on when it dereferences it.
     */
    private var level: AttemptLevel? = null
    private val mediumLockMillis: Int = 40_000
    private val normalLockMillis: Int = 20_000
    private val veryHighLockMillis: Int = 120_000
    /**
     * Level of the lock that was last started, which sets how long that lock lasts; it trails
     * level by one step until VERY_HIGH, where the two stay equal.
     */
    private var previousLevel: AttemptLevel? = null
    /**
     * Running count across all levels; only reset clears it, or a load that falls back to a fresh
     * instance.
     */
    private var totalAttempts: Int = 0
    /**
     * Failures allowed before a lock: 5 at NORMAL, then 3 at every higher level.
     */
    private val normalMaxAttempts: Int = 5
    private val mediumMaxAttempts: Int = 3
    private val highMaxAttempts: Int = 3
    private val veryHighMaxAttempts: Int = 3

    /**
     * Gives level and previousLevel non-null NORMAL values on every new instance, including the
     * fresh ones load returns on failure.
     */
    init {
        this.reset()
    }

    /**
     * Returns false while the time since lastUpdated is shorter than the lock length of
     * previousLevel. Example: previousLevel MEDIUM with lastUpdated 30 000 ms ago gives 30 000 <
     * 40 000, so false; from 40 000 ms on the chain falls through to true. A null previousLevel
     * matches no branch and gives true.
     */
    fun isAttemptAllowed(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (this.lastUpdated == 0L) return true
        val level = this.previousLevel
        if (!(level == NORMAL && currentTimeMillis - this.lastUpdated < this.normalLockMillis.toLong())) {
            if (!(level == MEDIUM && currentTimeMillis - this.lastUpdated < this.mediumLockMillis.toLong())) {
                if (!(level == HIGH && currentTimeMillis - this.lastUpdated < this.highLockMillis.toLong())) {
                    return !(level == VERY_HIGH && currentTimeMillis - this.lastUpdated < this.veryHighLockMillis.toLong())
                }
            }
        }
        return false
    }

    fun logState() {
        AppLogger.log("noOfAttemps :: " + this.attempts + "\nlevel :: " + this.level + "\nlastUpdated :: " + this.lastUpdated)
    }

    /**
     * Splits millis into whole seconds mod 60 and minutes mod 60, so any hours are dropped.
     * Example: 60 000 gives minutes 1 and seconds 0, printed as " 1:00" because minutes are
     * space-padded to two places; 20 000 gives minutes 0 and just "20".
     */
    fun formatRemaining(millis: Long): String {
        val seconds: Int = ((millis / 1000).toInt()) % 60
        val minutes: Int = (((millis / (60 * 1000)) % 60).toInt())
        return if (minutes > 0) {
            String.format("%2d:%02d", minutes, seconds)
        } else {
            String.format("%02d", seconds)
        }
    }

    /**
     * Formats the full lock length for previousLevel, not the time still left; after reset
     * previousLevel is NORMAL, which gives "20".
     */
    fun getLockTimeText(): String {
        return when (previousLevel) {
            NORMAL -> this.formatRemaining(this.normalLockMillis.toLong())
            MEDIUM -> this.formatRemaining(this.mediumLockMillis.toLong())
            HIGH -> this.formatRemaining(this.highLockMillis.toLong())
            VERY_HIGH -> this.formatRemaining(this.veryHighLockMillis.toLong())
            else -> ""
        }
    }


    fun getHighLockMillis(): Int {
        return this.highLockMillis
    }

    fun getLastUpdated(): Long {
        return this.lastUpdated
    }

    fun getLevel(): AttemptLevel? {
        return this.level
    }

    fun getMediumLockMillis(): Int {
        return this.mediumLockMillis
    }

    fun getNormalLockMillis(): Int {
        return this.normalLockMillis
    }

    fun getNumberOfAttempts(): Int {
        return this.attempts
    }

    fun getPreviousLevel(): AttemptLevel? {
        return this.previousLevel
    }

    fun getTotalAttempts(): Int {
        return this.totalAttempts
    }

    fun getVeryHighLockMillis(): Int {
        return this.veryHighLockMillis
    }

    /**
     * Both counters rise together; updateAttemptState later zeroes only attempts.
     */
    fun incrementAttempts() {
        this.attempts++
        this.totalAttempts++
    }

    /**
     * Builds and returns a new instance from the file and leaves this one unchanged. A missing
     * file, a stored object that is not a String, a missing key, or a level name that
     * AttemptLevel.valueOf rejects all end in a fresh, reset instance. The keys read here must
     * match the ones save writes.
     */
    fun load(act: Activity): AttemptLimiter {
        try {
            if (!(FileNameEncoder.exists(act.filesDir.toString() + "/PasswordAttempts"))) return AttemptLimiter()

            val attemptLimiter = AttemptLimiter()
            val fis = FileInputStream(act.filesDir.toString() + "/PasswordAttempts")
            try {
                val ois = ObjectInputStream(fis)
                try {
                    val jsonObject = JSONObject(ois.readObject() as String)
                    attemptLimiter.attempts = jsonObject.getInt("noOfAttemps")
                    attemptLimiter.lastUpdated = jsonObject.getLong("lastUpdated")
                    attemptLimiter.level = AttemptLevel.valueOf(jsonObject.getString("level"))
                    attemptLimiter.previousLevel = AttemptLevel.valueOf(jsonObject.getString("previous_level"))
                    attemptLimiter.totalAttempts = jsonObject.getInt("totalNoOfAttempts")
                    return attemptLimiter
                } finally {
                    ois.close()
                }
            } finally {
                fis.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return AttemptLimiter()
        }
    }

    @JvmName("reset")
    fun reset() {
        this.attempts = 0
        this.totalAttempts = 0
        this.previousLevel = NORMAL
        this.level = NORMAL
        this.lastUpdated = 0L
    }

    /**
     * Compares the count built by incrementAttempts with the limit for level; once the limit is
     * reached it starts a lock and returns false, otherwise it returns true and changes nothing.
     * Trace: five failures at NORMAL start a 20 s lock and move to MEDIUM, three more give 40 s
     * and HIGH, three more give 60 s and VERY_HIGH, and after that every third failure restarts a
     * 120 s lock. Only reset steps the level back down.
     */
    fun updateAttemptState(): Boolean {
        when (this.level) {
            NORMAL -> {
                if (this.attempts >= this.normalMaxAttempts) {
                    this.previousLevel = NORMAL
                    this.lastUpdated = System.currentTimeMillis()
                    this.level = MEDIUM
                    this.attempts = 0
                    return false
                }
            }
            MEDIUM -> {
                if (this.attempts >= this.mediumMaxAttempts) {
                    this.previousLevel = MEDIUM
                    this.lastUpdated = System.currentTimeMillis()
                    this.level = HIGH
                    this.attempts = 0
                    return false
                }
            }
            HIGH -> {
                if (this.attempts >= this.highMaxAttempts) {
                    this.previousLevel = HIGH
                    this.lastUpdated = System.currentTimeMillis()
                    this.level = VERY_HIGH
                    this.attempts = 0
                    return false
                }
            }
            VERY_HIGH -> {
                if (this.attempts >= this.veryHighMaxAttempts) {
                    this.level = VERY_HIGH
                    this.previousLevel = VERY_HIGH
                    this.lastUpdated = System.currentTimeMillis()
                    this.attempts = 0
                    return false
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Writes the state as a JSON string inside a Java object stream to the same file load reads.
     * Any exception, including an I/O error, is printed and swallowed, so the file may not match
     * the in-memory state afterwards.
     */
    fun save(act: Activity) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("noOfAttemps", this.attempts)
            jsonObject.put("level", this.level!!.name)
            jsonObject.put("previous_level", this.previousLevel!!.name)
            jsonObject.put("lastUpdated", this.lastUpdated)
            jsonObject.put("totalNoOfAttempts", this.totalAttempts)

            val fos = FileOutputStream(act.filesDir.toString() + "/PasswordAttempts")
            try {
                val oos = ObjectOutputStream(fos)
                try {
                    oos.writeObject(jsonObject.toString())
                } finally {
                    oos.close()
                }
            } finally {
                fos.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ordered from mildest to harshest, the same order updateAttemptState climbs through. load
     * matches stored names against these constants, so renaming one makes older files fall back to
     * a reset instance.
     */
    enum class AttemptLevel {
        NORMAL,
        MEDIUM,
        HIGH,
        VERY_HIGH
    }
}
