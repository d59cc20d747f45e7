/*
 * Gson adapter that reads JSON strings as Joda LocalTime with the default ISO parser and writes
 * times back as strings.
 */
package it.mediaset.radiomodule.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import org.joda.time.LocalTime

class LocalTimeTypeAdapter : TypeAdapter<LocalTime?>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: LocalTime?) {
        // A null time is written as midnight, "00:00:00.000", not as JSON null.
        out?.value(value?.toString() ?: LocalTime(0, 0).toString())
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): LocalTime? {
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.STRING) {
            val time = reader.nextString()
            return try {
                // Takes ISO forms such as "14:30" or "14:30:00"; anything else gives null.
                LocalTime.parse(time)
            } catch (e: Exception) {
                null
            }
        }
        reader.nextNull()
        return null
    }
}
