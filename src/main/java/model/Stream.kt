/*
 * Room row for one playable stream, keyed by its own id and linked to its radio by radioId.
 */
package model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "streams")
data class Stream(
    @PrimaryKey val id: Long,
    val radioId: Long,
    val url: String,
    val type: Type,
    val format: Format,
    val preferred: Boolean,
) {
    /**
     * Names must match the server's strings exactly, as asDomainModel compares them; renaming one
     * drops those streams.
     */
    enum class Type { audio, video_station }

    enum class Format { mp3, hls, unknown }
}
