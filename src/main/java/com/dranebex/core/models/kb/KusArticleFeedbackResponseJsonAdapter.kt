/*
 * Converts KusArticleFeedbackResponse to and from JSON with the keys rating, suggestedReasons and
 * writtenFeedback, and never reads or writes the transient id. Because id has a default value,
 * fromJson cannot call the plain constructor. It looks up the Kotlin default-argument constructor
 * by reflection once, caches it, and passes a mask that tells it to fill in defaults. Callers must
 * set id themselves after parsing.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusArticleFeedbackResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusArticleFeedbackResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rating", "suggestedReasons",
      "writtenFeedback")

  private val kusRatingAdapter: JsonAdapter<KusRating> = moshi.adapter(KusRating::class.java,
      emptySet(), "rating")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "suggestedReasons")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "writtenFeedback")

  /**
   * Volatile so that a constructor cached by one thread is visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<KusArticleFeedbackResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(KusArticleFeedbackResponse)"

  override fun fromJson(reader: JsonReader): KusArticleFeedbackResponse {
    var rating: KusRating? = null
    var suggestedReasons: List<String>? = null
    var writtenFeedback: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null rating fails immediately; an absent rating fails later, at construction.
        0 -> rating = kusRatingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
            "rating", reader)
        1 -> suggestedReasons = nullableListOfStringAdapter.fromJson(reader)
        2 -> writtenFeedback = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter list is the four properties, followed by the Int default mask and the
    // DefaultConstructorMarker.
    val localConstructor: Constructor<KusArticleFeedbackResponse> = this.constructorRef ?:
        KusArticleFeedbackResponse::class.java.getDeclaredConstructor(String::class.java,
        KusRating::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // With mask -1 every bit is set, so each parameter that has a default takes it: id becomes the
    // empty string even though null is passed here. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        /* id */ null,
        rating ?: throw Util.missingProperty("rating", "rating", reader),
        suggestedReasons,
        writtenFeedback,
        -1,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: KusArticleFeedbackResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rating")
    kusRatingAdapter.toJson(writer, value.rating)
    writer.name("suggestedReasons")
    nullableListOfStringAdapter.toJson(writer, value.suggestedReasons)
    writer.name("writtenFeedback")
    nullableStringAdapter.toJson(writer, value.writtenFeedback)
    writer.endObject()
  }
}
