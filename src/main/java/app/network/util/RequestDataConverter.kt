/*
 * Converts request data between plain Kotlin values and kotlinx JSON elements in both directions.
 * toJsonElementMap wraps strings, Ints, Longs and booleans as primitives and stores anything else
 * as its toString text, so a Double 1.5 goes out as the string "1.5". toPrimitiveMap goes the
 * other way: it drops keys listed in ConverterKeys.excludedKeys and unwraps primitives back to
 * String, Long or Boolean values.
 */
package app.network.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

class RequestDataConverter {
    fun toJsonElementMap(data: Map<String, Any>): Map<String, JsonElement> {
        val map: MutableMap<String, JsonElement> = mutableMapOf()
        data.keys.forEach { key ->
            val value = data[key]
            when (value) {
                is String -> map[key] = JsonPrimitive(value)
                is Int -> map[key] = JsonPrimitive(value)
                is Long -> map[key] = JsonPrimitive(value)
                is Boolean -> map[key] = JsonPrimitive(value)
                else -> map[key] = JsonPrimitive(value.toString())
            }
        }
        return map
    }

    fun toPrimitiveMap(data: Map<String, JsonElement?>): Map<String, Any?> {
        val map: MutableMap<String, Any?> = mutableMapOf()
        // Excluded keys are skipped entirely, so they are absent from the result rather than
        // mapped to null.
        val keys = data.keys.filter { it !in ConverterKeys.excludedKeys }
        keys.forEach { key ->
            if ((data[key] as? JsonPrimitive)?.isString == true) {
                map[key] = (data[key] as JsonPrimitive).content
            } else {
               // The Long test runs before the Int test, and every whole number that fits an Int
               // also fits a Long, so 42 comes back as 42L. The number is read by encoding the
               // element to text and parsing that text.
               if ((data[key] as? JsonPrimitive)?.longOrNull != null) {
                    map[key] = Json.encodeToString(JsonElement.serializer(), data[key]!!).toLong()
                } else {
                   if ((data[key] as? JsonPrimitive)?.intOrNull != null) {
                        map[key] = Json.encodeToString(JsonElement.serializer(), data[key]!!).toInt()
                    } else {
                       // Only unquoted true or false reach this test, because quoted strings were
                       // handled first; the encoded text "true" then parses back to true.
                       if ((data[key] as? JsonPrimitive)?.booleanOrNull != null) {
                            map[key] = Json.encodeToString(JsonElement.serializer(), data[key]!!).toBoolean()
                        } else {
                            // What is left, such as decimals, JSON null (or a null entry) and
                            // nested objects or arrays, becomes its encoded JSON text.
                            map[key] = Json.encodeToString(JsonElement.serializer(), data[key] ?: JsonNull)
                        }
                    }
                }
            }
        }
        return map
    }
}
