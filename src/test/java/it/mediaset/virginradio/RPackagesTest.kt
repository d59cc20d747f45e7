/*
 * Compares the two generated R classes field by field and checks that both give the same names and
 * values for every resource type, and that ids exist.
 */
package it.mediaset.virginradio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import it.froggy.android.virginradio.R as AppR

/** The code reads resources through both R packages (the application id's and the code's): one set of ids. */
class RPackagesTest {
    /**
     * Arrays are turned into lists so that assertEquals compares styleable contents rather than
     * array identity.
     */
    private fun ids(r: Class<*>) = r.declaredClasses.associate { type ->
        type.simpleName to type.declaredFields.associate { f -> f.name to f.get(null).let { if (it is IntArray) it.toList() else it } }
    }

    @Test
    fun bothGiveTheSameIds() {
        val code = ids(R::class.java)
        assertEquals(ids(AppR::class.java), code)
        assertTrue(code.getValue("id").isNotEmpty())
    }
}
