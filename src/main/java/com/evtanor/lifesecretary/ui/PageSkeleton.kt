/*
 * Builds page scaffolding views (a title header, a subtitle, a summary card, a loading line and
 * empty-state cards) from DesignSystem tokens and string resources, and returns them unattached so
 * callers place them in their own layouts. Each builder reads the display density and turns dp
 * values into pixels by multiplying and truncating with toInt. Summary and empty cards share the
 * same card background and margin setup. The placeholder and named empty-state helpers only look
 * up resource strings and delegate to summary or empty. Nothing is kept between calls, so each
 * call returns new views.
 */
package com.evtanor.lifesecretary.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.evtanor.lifesecretary.R

/**
 * Page skeleton components: headers, summary, loading and empty states
 * shared across pages.
 *
 * The helpers return ready-to-add views so the calling activity
 * decides directly where to slot them.
 */
object PageSkeleton {

    /** Bold, page-level header. */
    @JvmStatic
    fun header(ctx: Context, title: CharSequence): TextView {
        val tv = TextView(ctx)
        tv.text = title
        DesignSystem.applyTypography(tv, DesignSystem.Typography.PageTitle)
        tv.setTextColor(DesignSystem.textPrimary(ctx))
        // Density converts dp to pixels, so the same dp value gives a similar physical size on any
        // screen.
        val dp = (ctx.resources.displayMetrics.density)
        val padding = (DesignSystem.pagePaddingDp(ctx) * dp).toInt()
        // The bottom padding is a fixed 8dp, tighter than the page padding on the other sides, so
        // a subtitle or content below sits close to the title.
        tv.setPadding(padding, padding, padding, (dp * 8f).toInt())
        return tv
    }

    /** Secondary-colored subtitle line below a [header]. */
    @JvmStatic
    fun headerSubtitle(ctx: Context, subtitle: CharSequence): TextView {
        val tv = TextView(ctx)
        tv.text = subtitle
        DesignSystem.applyTypography(tv, DesignSystem.Typography.SectionTitle)
        tv.setTextColor(DesignSystem.textSecondary(ctx))
        val dp = ctx.resources.displayMetrics.density
        val padding = (DesignSystem.pagePaddingDp(ctx) * dp).toInt()
        // Top padding is zero because a preceding header's bottom padding already supplies 8dp of
        // space.
        tv.setPadding(padding, 0, padding, (dp * 8f).toInt())
        return tv
    }

    /**
     * Summary card with a bold primary line and an optional
     * secondary line below it.
     */
    @JvmStatic
    fun summary(
        ctx: Context,
        primary: CharSequence,
        secondary: CharSequence? = null
    ): LinearLayout {
        val dp = ctx.resources.displayMetrics.density
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = DesignSystem.cardBackground(ctx)
            val padding = (DesignSystem.cardPaddingDp(ctx) * dp).toInt()
            setPadding(padding, padding, padding, padding)
            val margin = (DesignSystem.pagePaddingDp(ctx) * dp).toInt()
            // Horizontal margins equal the page padding so the card lines up with header text.
            // Vertical margins are a fixed 8dp so stacked cards are spaced apart.
            layoutParams = android.view.ViewGroup.MarginLayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (8f * dp).toInt()
                leftMargin = margin
                rightMargin = margin
                bottomMargin = (8f * dp).toInt()
            }
        }
        val primaryLine = TextView(ctx).apply {
            text = primary
            textSize = 16f
            // Passing the current typeface keeps its family and only adds bold.
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(DesignSystem.textPrimary(ctx))
        }
        card.addView(primaryLine)
        // When secondary is null the card holds only the primary line.
        secondary?.let {
            val sub = TextView(ctx).apply {
                text = it
                textSize = 13f
                setTextColor(DesignSystem.textSecondary(ctx))
                // The 4dp gap is truncated to whole pixels: at density 2.625 it is 10.5, which
                // becomes 10px.
                setPadding(0, (4 * dp).toInt(), 0, 0)
            }
            card.addView(sub)
        }
        return card
    }

    /** Summary card with the placeholder subtitle. */
    @JvmStatic
    fun summaryPlaceholder(ctx: Context, summaryText: CharSequence): LinearLayout {
        // The subtitle always comes from a fixed resource, so this card always has two lines.
        return summary(ctx, summaryText, ctx.getString(R.string.page_skeleton_summary_subtitle))
    }

    /** Loading line used while a list refreshes. */
    @JvmStatic
    fun loading(ctx: Context): TextView {
        val tv = TextView(ctx)
        tv.text = ctx.getString(R.string.page_skeleton_loading)
        tv.textSize = 13f
        tv.gravity = android.view.Gravity.CENTER
        val dp = ctx.resources.displayMetrics.density
        // Padding is vertical only, because centered gravity already handles horizontal placement.
        val p = (8f * dp).toInt()
        tv.setPadding(0, p, 0, p)
        tv.setTextColor(DesignSystem.textMuted(ctx))
        return tv
    }

    /** Empty state card with headline + description. */
    @JvmStatic
    fun empty(ctx: Context, title: CharSequence, description: CharSequence? = null): LinearLayout {
        val dp = ctx.resources.displayMetrics.density
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // This centers the child views within the card. Each TextView's own CENTER gravity
            // centers its lines when the text wraps.
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            background = DesignSystem.cardBackground(ctx)
            val padding = (DesignSystem.cardPaddingDp(ctx) * dp).toInt()
            // The 24dp vertical padding is taller than the summary card's, giving the empty state
            // more room.
            setPadding(padding, (24f * dp).toInt(), padding, (24f * dp).toInt())
            val margin = (DesignSystem.pagePaddingDp(ctx) * dp).toInt()
            layoutParams = android.view.ViewGroup.MarginLayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (8f * dp).toInt()
                leftMargin = margin
                rightMargin = margin
                bottomMargin = (8f * dp).toInt()
            }
        }
        val t = TextView(ctx).apply {
            text = title
            textSize = 16f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            gravity = android.view.Gravity.CENTER
            setTextColor(DesignSystem.textPrimary(ctx))
        }
        card.addView(t)
        description?.let {
            val d = TextView(ctx).apply {
                text = it
                textSize = 13f
                gravity = android.view.Gravity.CENTER
                setTextColor(DesignSystem.textSecondary(ctx))
                // The description sits 8dp below the title, twice the summary card's 4dp gap.
                setPadding(0, (8f * dp).toInt(), 0, 0)
            }
            card.addView(d)
        }
        return card
    }

    /** Empty state for the reminders list. */
    @JvmStatic
    fun emptyReminders(ctx: Context): LinearLayout {
        // Both strings are resources, so this card always shows a title and a description.
        return empty(
            ctx,
            ctx.getString(R.string.empty_reminders_title),
            ctx.getString(R.string.empty_reminders_description)
        )
    }

    /** Empty state for the memory feed. */
    @JvmStatic
    fun emptyMemory(ctx: Context): LinearLayout {
        // Uses the same delegation pattern with the memory-feed strings.
        return empty(
            ctx,
            ctx.getString(R.string.empty_memory_title),
            ctx.getString(R.string.empty_memory_description)
        )
    }

    /** Empty state for the AI results area. */
    @JvmStatic
    fun emptyAiResults(ctx: Context): LinearLayout {
        // Uses the same delegation pattern with the AI-results strings.
        return empty(
            ctx,
            ctx.getString(R.string.empty_ai_results_title),
            ctx.getString(R.string.empty_ai_results_description)
        )
    }
}
