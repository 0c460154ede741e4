/*
 * A Gson-mapped quest record that turns the user's current level and point totals into styled
 * text, and travels between Android components through a hand-written Parcel format. getSubtitle
 * and getReward pick a string template and swap its placeholder tokens for bold, colored spans
 * made by boldColored. writeToParcel and CREATOR.createFromParcel must keep the same field order,
 * with an int flag of 1 or 0 before each nullable nested object. Level and AppLevelFinished are
 * rebuilt through a CREATOR looked up by reflection; GoalPay is rebuilt through its own CREATOR.
 */
package com.albedor.dogryapp.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.replaceSpannable
import com.albedor.dogryapp.utills.span
import com.albedor.dogryapp.view.formatPrettyDuration
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import java.util.ArrayList

/**
 * When built in Kotlin without smallImageUrl, that field takes the value of bigImageUrl.
 */
data class UserQuest(
        @SerializedName("quest_id")
        val id: Int,
        @SerializedName("package_id")
        val pkg: String,
        @SerializedName("name")
        val title: String,
        @SerializedName("status")
        val status: QuestStatus?,
        @SerializedName("description")
        val description: String,
        @SerializedName("image")
        val bigImageUrl: String,
        @SerializedName("image_icon")
        val smallImageUrl: String = bigImageUrl,
        @SerializedName("video")
        val video: String?,
        @SerializedName("points_to_gain")
        val pointsLabelKey: String,
        @SerializedName("exp_to_gain")
        val expLabelKey: String,

        @SerializedName("current_level")
        val currentLevel: Level?,

        @SerializedName("last_used")
        val lastUsage: DateTime,

        @SerializedName("sum_points")
        val sumPts: Int,
        @SerializedName("sum_exp")
        val sumExp: Int,
        @SerializedName("level_history")
        val history: List<AppLevelFinished>,

        @SerializedName("current_level_goal_pay")
        val goalPay: GoalPay?
) : Parcelable
{
	// With no level it returns a fixed string, and a "goal" level returns its own description. Any
	// other level gets a template filled with time, points and experience. Goal levels need a
	// non-null description and other levels a non-null timeToEnd, or the !! throws.
	fun getSubtitle(context: Context): CharSequence
	{
		if (currentLevel == null) {
			return context.getString(R.string.user_quest_no_mission_subtitle)
		} else if (currentLevel.type == "goal") {
			return currentLevel.description!!
		} else {
			var subtitle: CharSequence = context.getString(stringHolderForSubtitle(currentLevel))
			// Each token becomes a bold span: time and points in turquoise, experience in the
			// level color. For example, pts = 5 turns R.string.pts into text with {pts} replaced
			// by "5", and that text goes in place of {pkt_m}.
			subtitle = subtitle.replaceSpannable("{time_m}", boldColored(R.color.turquoise, context.formatPrettyDuration(currentLevel.timeToEnd!!)))
			subtitle = subtitle.replaceSpannable("{pkt_m}", boldColored(R.color.turquoise, context.getString(R.string.pts).replace("{pts}", currentLevel.pts.toString())))
			subtitle = subtitle.replaceSpannable("{exp_m}", boldColored(R.color.level, context.getString(R.string.exp).replace("{exp}", currentLevel.exp.toString())))

			return subtitle
		}
	}

	fun boldColored(colorId: Int, text: String): Spannable
	{
		return span {
			foregroundColor(colorId) {
				bold {
					+text
				}
			}
		}.build()
	}

	fun getReward(context: Context): CharSequence
	{
		return when {
			// Since sumExp >= 0 includes zero, 10 points with 0 exp still uses the two-part
			// summary. The points-only branch is reached only when sumExp is negative. Everything
			// else, such as sumPts = 0 and sumExp = 20, shows experience alone.
			sumPts > 0 && sumExp >= 0 -> context.getString(R.string.points_history_summary).replaceSpannable("{pkt_m}", boldColored(R.color.turquoise, context.getString(R.string.pts).replace("{pts}", sumPts.toString()))).replaceSpannable("{exp_m}", boldColored(R.color.level, context.getString(R.string.exp).replace("{exp}", sumExp.toString())))
			sumPts > 0 -> boldColored(R.color.turquoise, context.getString(R.string.pts).replace("{pts}", sumPts.toString()))
			else -> boldColored(R.color.level, context.getString(R.string.exp).replace("{exp}", sumExp.toString()))
		}
	}

	// Points are checked first, so a level with both pts and exp at or below zero gets the
	// experience-only template.
	private fun stringHolderForSubtitle(currentLevel: Level): Int
	{
		return when {
			currentLevel.pts <= 0 -> R.string.quest_subtitle_exp
			currentLevel.exp <= 0 -> R.string.quest_subtitle_points
			else -> R.string.quest_subtitle
		}
	}

	// The write order here is the exact order createFromParcel reads back. Changing one side
	// without the other misaligns every later field.
	override fun writeToParcel(parcel: Parcel, flags: Int)
	{
		parcel.writeInt(id)
		parcel.writeString(pkg)
		parcel.writeString(title)
		// The 1/0 flag tells the reader whether a status name follows. Status is stored by enum
		// name and rebuilt with valueOf.
		if (status != null) {
			parcel.writeInt(1)
			parcel.writeString(status.name)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(description)
		parcel.writeString(bigImageUrl)
		parcel.writeString(smallImageUrl)
		parcel.writeString(video)
		parcel.writeString(pointsLabelKey)
		parcel.writeString(expLabelKey)
		if (currentLevel != null) {
			parcel.writeInt(1)
			currentLevel.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		// lastUsage goes in as a Serializable and is cast back to DateTime on read.
		parcel.writeSerializable(lastUsage)
		parcel.writeInt(sumPts)
		parcel.writeInt(sumExp)
		// The count comes before the items, so the reader knows how many entries to rebuild.
		parcel.writeInt(history.size)
		for (level in history) level.writeToParcel(parcel, 0)
		if (goalPay != null) {
			parcel.writeInt(1)
			goalPay.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int
	{
		return 0
	}

	// parcelizeCreator reads the static CREATOR field by reflection. getField throws if the class
	// has none.
	companion object
	{
		// @Parcelize makes CREATOR in bytecode only, out of Kotlin's sight
		@Suppress("UNCHECKED_CAST")
		private inline fun <reified T> parcelizeCreator() = T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

		// @JvmField exposes CREATOR as a static field, which is where Android's Parcel machinery
		// looks for it.
		@JvmField val CREATOR: Parcelable.Creator<UserQuest> = object : Parcelable.Creator<UserQuest>
		{
			override fun createFromParcel(parcel: Parcel): UserQuest
			{
				return UserQuest(
						parcel.readInt(),
						parcel.readString(),
						parcel.readString(),
						parcel.readInt().let { if (it != 0) QuestStatus.valueOf(parcel.readString()) else null },
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readInt().let { if (it != 0) parcelizeCreator<Level>().createFromParcel(parcel) else null },
						parcel.readSerializable() as DateTime,
						parcel.readInt(),
						parcel.readInt(),
						ArrayList<AppLevelFinished>().apply {
							// repeat runs once per written count; a count of zero yields an empty
							// history list.
							repeat(parcel.readInt()) {
								add(parcelizeCreator<AppLevelFinished>().createFromParcel(parcel))
							}
						},
						parcel.readInt().let { if (it != 0) GoalPay.CREATOR.createFromParcel(parcel) else null }
				)
			}

			override fun newArray(size: Int): Array<UserQuest?>
			{
				return arrayOfNulls(size)
			}
		}
	}

	data class GoalPay(
			val type: String,
			val name: String,
			val description: String,
			@SerializedName("expired_at")
			val expired: String,
			@SerializedName("image_icon")
			val imageIcon: String,

			val points: Int,
			val exp: Int
	) : Parcelable
	{
		// Swaps the <points> and <exp> tags for the numbers. For example, "Get <points>" with
		// points = 30 becomes "Get 30".
		fun getParsedDescription(): String = description.replace("<points>", points.toString()).replace("<exp>", exp.toString())

		// This write order matches the read order in createFromParcel below. There are no null
		// flags, as every field is non-null.
		override fun writeToParcel(parcel: Parcel, flags: Int)
		{
			parcel.writeString(type)
			parcel.writeString(name)
			parcel.writeString(description)
			parcel.writeString(expired)
			parcel.writeString(imageIcon)
			parcel.writeInt(points)
			parcel.writeInt(exp)
		}

		override fun describeContents(): Int
		{
			return 0
		}

		companion object
		{
			@JvmField val CREATOR = object : Parcelable.Creator<GoalPay>
			{
				override fun createFromParcel(parcel: Parcel): GoalPay
				{
					return GoalPay(
							parcel.readString(),
							parcel.readString(),
							parcel.readString(),
							parcel.readString(),
							parcel.readString(),
							parcel.readInt(),
							parcel.readInt()
					)
				}

				override fun newArray(size: Int): Array<GoalPay?>
				{
					return arrayOfNulls(size)
				}
			}
		}
	}
}
