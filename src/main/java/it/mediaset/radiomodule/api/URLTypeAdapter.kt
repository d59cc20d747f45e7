/*
 * Gson adapter that converts a URL to and from its string form. On write, a null URL becomes a
 * JSON null and any other URL is written as its toString text. On read, a JSON null, a token that
 * is not a string, or a string the URL constructor rejects all become null.
 */
package it.mediaset.radiomodule.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class URLTypeAdapter : TypeAdapter<URL?>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: URL?) {
        if (value == null) {
            out.nullValue()
            return
        }

        val url: String = value.toString()
        out.value(url)
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): URL? {
        if (reader.peek() == JsonToken.NULL) {
            // nextNull consumes the null token, so the reader moves past it before returning.
            reader.nextNull()
            return null
        }
        if (reader.peek() != JsonToken.STRING) {
            // Skipping the whole value, such as a number, object or array, keeps the reader lined
            // up with the next field.
            reader.skipValue()
            return null
        }
        val url: String = reader.nextString()
        try {
            return URL(url)
        } catch (exp: MalformedURLException) {
            // A string such as "not a url" has no protocol, so the constructor throws and the
            // field reads as null.
            return null
        }
    }
}
