/*
 * Turns a Gson error object into multi-line text. Each key becomes a heading, with underscores
 * replaced by spaces and the first letter capitalized, followed by its messages. An array of
 * messages is split so each sentence gets its own line.
 */
package com.fenvora.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class JsonErrors {

    companion object {


        fun parseStringArray(jsonArray: JsonArray): ArrayList<String> {
            val out = ArrayList<String>()
            jsonArray.forEach {
                // asString requires each element to be a primitive.
                out.add(it.asString)
            }
            return out
        }

        /**
         * For example, {"first_name":["Too short. Required"]} gives "First name:\nToo
         * short.\nRequired.\n".
         */
        fun formatErrors(jsonObject: JsonObject): String {
            var out = ""
            jsonObject.keySet().forEach { key ->
                out += "${key.replace("_", " ").capitalize()}:\n"

                if (jsonObject[key].isJsonArray) {
                    jsonObject[key].asJsonArray.forEach { error ->

                        // put each sentence of an error on its own line, without the leading space
                        error.asString.split(".").forEach {
                            var value = it
                            // Empty pieces, such as the one after a trailing period, are skipped
                            // so no lone "." lines appear.
                            if (value != "") {
                                if (value.substring(0, 1) == " ")
                                    value = value.substring(1)
                                out += "$value.\n"
                            }

                        }
                    }
                } else {
                    // A non-array value is printed as-is on one line and must be a primitive.
                    out += "${jsonObject[key].asString}\n"
                }
            }
            return out
        }
    }

}
