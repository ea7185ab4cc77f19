/*
 * Converts Point to and from a JSON object through Moshi, with one shared List<Int> adapter for
 * all fifteen parts. Reading matches each name against a fixed option table, stores the list and
 * clears one bit in a mask; after the object closes, the mask decides whether Point is built
 * directly or through Kotlin's defaults constructor, which fills the missing parts with their
 * empty-list defaults. That constructor is found by reflection once and cached. Writing emits
 * every part under its name in a fixed order.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused")
@StabilityInferred(parameters = 0)
class PointJsonAdapter(moshi: Moshi) : JsonAdapter<Point>() {
  /**
   * The index selectName returns is the position in this table, so this order must match the
   * branch numbers in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("face", "left_eyebrow_top",
      "left_eyebrow_bottom", "right_eyebrow_top", "right_eyebrow_bottom", "left_eye", "right_eye",
      "upper_lip_top", "upper_lip_bottom", "lower_lip_top", "lower_lip_bottom", "nose_bridge",
      "nose_bottom", "left_cheek", "right_cheek")

  /**
   * One adapter serves every part because all fields share the type List<Int>; the boxed Integer
   * class is used since a list cannot hold primitives.
   */
  private val intListAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "face")

  /**
   * Filled by the first read that leaves a part out and reused afterwards; volatile makes a value
   * stored by one thread visible to others.
   */
  @Volatile
  private var constructorCache: Constructor<Point>?  = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Point").append(')')
    }

  /**
   * Every local starts null and only a name present in the input overwrites it; the mask, not the
   * null, records which parts arrived.
   */
  override fun fromJson(reader: JsonReader): Point? {
    var face: List<Int>? = null
    var leftEyebrowTop: List<Int>? = null
    var leftEyebrowBottom: List<Int>? = null
    var rightEyebrowTop: List<Int>? = null
    var rightEyebrowBottom: List<Int>? = null
    var leftEye: List<Int>? = null
    var rightEye: List<Int>? = null
    var upperLipTop: List<Int>? = null
    var upperLipBottom: List<Int>? = null
    var lowerLipTop: List<Int>? = null
    var lowerLipBottom: List<Int>? = null
    var noseBridge: List<Int>? = null
    var noseBottom: List<Int>? = null
    var leftCheek: List<Int>? = null
    var rightCheek: List<Int>? = null
    // Starts with all bits set, and reading part i clears bit i. If only face and left_eye arrive,
    // bits 0 and 5 are cleared, giving 0xffffffde.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A name repeated in the input overwrites the earlier value, and its bit is just cleared
      // again.
      when (reader.selectName(options)) {
        0 -> {
          face = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffe).toInt()
        }
        1 -> {
          leftEyebrowTop = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffd).toInt()
        }
        2 -> {
          leftEyebrowBottom = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffb).toInt()
        }
        3 -> {
          rightEyebrowTop = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> {
          rightEyebrowBottom = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffef).toInt()
        }
        5 -> {
          leftEye = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffdf).toInt()
        }
        6 -> {
          rightEye = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffbf).toInt()
        }
        7 -> {
          upperLipTop = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffff7f).toInt()
        }
        8 -> {
          upperLipBottom = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffeff).toInt()
        }
        9 -> {
          lowerLipTop = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffdff).toInt()
        }
        10 -> {
          lowerLipBottom = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffbff).toInt()
        }
        11 -> {
          noseBridge = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffff7ff).toInt()
        }
        12 -> {
          noseBottom = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffefff).toInt()
        }
        13 -> {
          leftCheek = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffdfff).toInt()
        }
        14 -> {
          rightCheek = intListAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffbfff).toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader on the next name, so unknown
          // keys are ignored instead of failing.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; input that is not an object already fails at beginObject before
    // any field is read.
    reader.endObject()
    // 0xffff8000 has bits 0 to 14 all cleared, meaning all fifteen parts appeared, so no default
    // is needed and the ordinary constructor is called; otherwise at least one part takes its
    // default.
    if (mask0 == 0xffff8000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Point(
          face = face,
          left_eyebrow_top = leftEyebrowTop,
          left_eyebrow_bottom = leftEyebrowBottom,
          right_eyebrow_top = rightEyebrowTop,
          right_eyebrow_bottom = rightEyebrowBottom,
          left_eye = leftEye,
          right_eye = rightEye,
          upper_lip_top = upperLipTop,
          upper_lip_bottom = upperLipBottom,
          lower_lip_top = lowerLipTop,
          lower_lip_bottom = lowerLipBottom,
          nose_bridge = noseBridge,
          nose_bottom = noseBottom,
          left_cheek = leftCheek,
          right_cheek = rightCheek
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorCache ?:
          Point::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorCache = it }
      // The extra Int is the mask: in Kotlin's defaults constructor a set bit makes that parameter
      // take its default, so a missing part becomes an empty ArrayList, and the trailing null
      // fills the marker slot the signature requires. Bits 15 and up stay set but have no
      // parameter.
      return localConstructor.newInstance(
          face,
          leftEyebrowTop,
          leftEyebrowBottom,
          rightEyebrowTop,
          rightEyebrowBottom,
          leftEye,
          rightEye,
          upperLipTop,
          upperLipBottom,
          lowerLipTop,
          lowerLipBottom,
          noseBridge,
          noseBottom,
          leftCheek,
          rightCheek,
          mask0,
          null
      )
    }
  }

  /**
   * Unlike fromJson, a null Point is refused here rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: Point?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every part is written under its name even when its list is empty, in the same order as the
    // option table.
    writer.beginObject()
    writer.name("face")
    intListAdapter.toJson(writer, value.face)
    writer.name("left_eyebrow_top")
    intListAdapter.toJson(writer, value.left_eyebrow_top)
    writer.name("left_eyebrow_bottom")
    intListAdapter.toJson(writer, value.left_eyebrow_bottom)
    writer.name("right_eyebrow_top")
    intListAdapter.toJson(writer, value.right_eyebrow_top)
    writer.name("right_eyebrow_bottom")
    intListAdapter.toJson(writer, value.right_eyebrow_bottom)
    writer.name("left_eye")
    intListAdapter.toJson(writer, value.left_eye)
    writer.name("right_eye")
    intListAdapter.toJson(writer, value.right_eye)
    writer.name("upper_lip_top")
    intListAdapter.toJson(writer, value.upper_lip_top)
    writer.name("upper_lip_bottom")
    intListAdapter.toJson(writer, value.upper_lip_bottom)
    writer.name("lower_lip_top")
    intListAdapter.toJson(writer, value.lower_lip_top)
    writer.name("lower_lip_bottom")
    intListAdapter.toJson(writer, value.lower_lip_bottom)
    writer.name("nose_bridge")
    intListAdapter.toJson(writer, value.nose_bridge)
    writer.name("nose_bottom")
    intListAdapter.toJson(writer, value.nose_bottom)
    writer.name("left_cheek")
    intListAdapter.toJson(writer, value.left_cheek)
    writer.name("right_cheek")
    intListAdapter.toJson(writer, value.right_cheek)
    writer.endObject()
  }
}
