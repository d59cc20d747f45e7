/*
 * Gson adapter that reads JSON strings into Joda LocalDate values using a day, Italian short month
 * and year pattern. Unparsable strings and JSON nulls both come back as null, and writing outputs
 * nothing.
 */
package it.mediaset.radiomodule.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class LocalDateTypeAdapter : TypeAdapter<LocalDate?>() {
    /**
     * Built on first use and reused; Joda formatters are immutable.
     */
    private val _dateFormatter: DateTimeFormatter by lazy {
        DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ITALIAN)
    }

    // Dates are only read; nothing is written.
    override fun write(out: JsonWriter?, value: LocalDate?) {

    }

    override fun read(reader: JsonReader): LocalDate? {
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.STRING) {
            val time = reader.nextString()
            return try {
                // A malformed date returns null, not an error; the string is already consumed, so
                // the reader stays in step.
                LocalDate.parse(time, _dateFormatter)
            } catch (e: Exception) {
                null
            }
        }
        // Non-string tokens reach here, and nextNull throws unless the token is a JSON null.
        reader.nextNull()
        return null
    }
}
