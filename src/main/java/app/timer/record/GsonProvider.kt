package app.timer.record

import app.timer.TimerState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The Gson TimerStore saves and reads with. A TimerState is written as its class name ("kind")
 * and its fields ("data"), so the same subtype comes back; a Kotlin object comes back as itself.
 */
object GsonProvider {
    /**
     * This Gson has no adapter registered, so writing "data" with it does not call stateAdapter
     * again.
     */
    private val plain = Gson()

    private val stateAdapter = object : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {
        override fun serialize(src: TimerState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val json = JsonObject()
            json.addProperty("kind", src.javaClass.name)
            json.add("data", plain.toJsonTree(src))
            return json
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimerState {
            val obj = json.asJsonObject
            // A saved "kind" must name a class that still exists. Renaming a state class makes
            // Class.forName throw when old records are read.
            val clazz = Class.forName(obj.get("kind").asString)
            // A Kotlin object has a static INSTANCE field of its own type. Returning that field
            // keeps one instance, so identity checks such as "== Idle" still hold after a read.
            val instance = clazz.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == clazz }
            return (instance?.get(null) ?: plain.fromJson(obj.get("data"), clazz)) as TimerState
        }
    }

    /**
     * A hierarchy adapter also covers every subclass of TimerState, not just the base type.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(TimerState::class.java, stateAdapter)
        .create()
}
