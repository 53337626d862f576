/*
 * Converts KusKbArticle to and from a JSON object with Moshi. fromJson reads keys in any order
 * into local variables and hands each value to a per-type adapter built once in the constructor.
 * It then builds the article through a reflective constructor that takes a bit mask naming the
 * parameters to default. toJson writes all fourteen keys in a fixed order. The cached constructor
 * is the only state shared between calls.
 */
package com.dranebex.core.models.kb

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.dranebex.core.models.kb.KusKbArticle.KBArticleScope
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusKbArticleJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KusKbArticle>() {
  /**
   * The order of these names fixes the index that selectName returns in fromJson, so inserting a
   * name shifts every later branch; the JSON key "article" fills articleId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("article", "title",
      "metaDescription", "htmlBody", "lang", "published", "scope", "updatedAt", "version",
      "kbUrl", "knowledgeBaseId", "slug", "hash", "rawJson")

  /**
   * Each value type gets one adapter, reused by several properties; nullable strings serve
   * article, htmlBody, kbUrl and knowledgeBaseId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "articleId")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")

  private val nullableAnyAdapter: JsonAdapter<Any?> =
      moshi.adapter(Any::class.java, emptySet(), "metaDescription")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "published")

  private val kBArticleScopeAdapter: JsonAdapter<KBArticleScope> =
      moshi.adapter(KBArticleScope::class.java, emptySet(), "scope")

  /**
   * The KusOptionalDate annotation on this field is read back by reflection, so Moshi picks the
   * adapter registered for that qualifier rather than a plain Long adapter; renaming the field
   * breaks the lookup string.
   */
  @field:KusOptionalDate
  private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType,
          Types.getFieldJsonQualifierAnnotations(javaClass, "nullableLongAtKusOptionalDateAdapter"),
          "updatedAt")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "version")

  /**
   * The constructor is found lazily on the first decode; volatile makes the stored value visible
   * to other threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<KusKbArticle>? = null

  override fun toString(): String = "GeneratedJsonAdapter(KusKbArticle)"

  override fun fromJson(reader: JsonReader): KusKbArticle {
    var articleId: String? = null
    var title: String? = null
    var metaDescription: Any? = null
    var htmlBody: String? = null
    var lang: String? = null
    // If the published or scope keys are absent, their mask bits stay set and the constructor is
    // told to use its defaults instead of these starting values.
    var published: Boolean? = false
    var scope: KBArticleScope? = null
    var updatedAt: Long? = null
    var version: Long? = null
    var kbUrl: String? = null
    var knowledgeBaseId: String? = null
    var slug: String? = null
    var hash: String? = null
    var rawJson: Any? = null
    // Bit i set means constructor parameter i takes its default. Starting at -1 sets every bit,
    // and each optional key found clears its own bit. Example: a body with only metaDescription
    // and rawJson gives -1 and ~0x8 and ~0x4000, which clears bits 3 and 14.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their values, so extra fields never fail the parse.
          reader.skipName()
          reader.skipValue()
        }
        0 -> articleId = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for a required string throws here; an absent key is caught later
        // by missingProperty.
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> {
          metaDescription = nullableAnyAdapter.fromJson(reader)
          // Clears bit 3, the metaDescription slot, even when the value read is null, so an
          // explicit null replaces the default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        3 -> htmlBody = nullableStringAdapter.fromJson(reader)
        4 -> lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang", "lang",
            reader)
        5 -> {
          published = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("published", "published", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        6 -> {
          scope = kBArticleScopeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("scope", "scope", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        7 -> updatedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
        8 -> version = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("version", "version", reader)
        9 -> kbUrl = nullableStringAdapter.fromJson(reader)
        10 -> knowledgeBaseId = nullableStringAdapter.fromJson(reader)
        11 -> slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
            reader)
        12 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        13 -> {
          rawJson = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
      }
    }
    reader.endObject()
    var localConstructorRef = constructorRef
    if (localConstructorRef == null) {
      // The types must match the constructor in order: fifteen property slots, then the Int mask
      // and the marker type; any mismatch makes the lookup throw NoSuchMethodException.
      @Suppress("DEPRECATION")
      localConstructorRef = KusKbArticle::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Any::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, KBArticleScope::class.java,
          Long::class.javaObjectType, Long::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, String::class.java, Any::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructorRef
    }
    // The leading null fills the first slot, whose bit 0 stays set. Required values missing from
    // the JSON throw before construction. The trailing null fills the marker slot.
    return localConstructorRef!!.newInstance(
        null,
        articleId,
        title ?: throw Util.missingProperty("title", "title", reader),
        metaDescription,
        htmlBody,
        lang ?: throw Util.missingProperty("lang", "lang", reader),
        published,
        scope,
        updatedAt,
        version ?: throw Util.missingProperty("version", "version", reader),
        kbUrl,
        knowledgeBaseId,
        slug ?: throw Util.missingProperty("slug", "slug", reader),
        hash ?: throw Util.missingProperty("hash", "hash", reader),
        rawJson,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: KusKbArticle?) {
    // Null is rejected rather than written; callers wrap the adapter with nullSafe to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written even when its value is null; whether a null pair reaches the output
    // depends on the writer's serializeNulls setting.
    writer.name("article")
    nullableStringAdapter.toJson(writer, value.articleId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("metaDescription")
    nullableAnyAdapter.toJson(writer, value.metaDescription)
    writer.name("htmlBody")
    nullableStringAdapter.toJson(writer, value.htmlBody)
    writer.name("lang")
    stringAdapter.toJson(writer, value.lang)
    writer.name("published")
    booleanAdapter.toJson(writer, value.published)
    writer.name("scope")
    kBArticleScopeAdapter.toJson(writer, value.scope)
    writer.name("updatedAt")
    nullableLongAtKusOptionalDateAdapter.toJson(writer, value.updatedAt)
    writer.name("version")
    longAdapter.toJson(writer, value.version)
    writer.name("kbUrl")
    nullableStringAdapter.toJson(writer, value.kbUrl)
    writer.name("knowledgeBaseId")
    nullableStringAdapter.toJson(writer, value.knowledgeBaseId)
    writer.name("slug")
    stringAdapter.toJson(writer, value.slug)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.name("rawJson")
    nullableAnyAdapter.toJson(writer, value.rawJson)
    writer.endObject()
  }
}
