/*
 * Builds styled Android views in code: color and dimension getters read resources, px turns dp
 * into pixels, and factory methods create buttons, cards, page containers, spacer views and
 * titles. A button made by button() is handed to applyButtonStyle(), which picks one background
 * StateListDrawable and one text ColorStateList per ButtonKind. Those are assembled from new
 * GradientDrawables whose gradient colors come from AppThemes.current() at call time. Cards are
 * meant to sit inside cardContainer(), which supplies the page-side padding, while sectionGap,
 * cardGap and buttonGap are fixed-size spacers. Nothing is cached, so every call reads resources
 * again and creates new drawables.
 */
package com.evtanor.lifesecretary.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evtanor.lifesecretary.R

/**
 * 轻量级设计系统 — 使用 GradientDrawable + StateListDrawable 以代码方式构建样式。
 *
 * 本文件提供：
 *   - 颜色快捷访问（从 values/colors.xml 取值）
 *   - 间距/圆角/尺寸常量（单位 dp）
 *   - 工厂方法：按钮、卡片、页面容器、间距占位
 *
 * 容器层级：
 *   1. 页面容器 — LinearLayout.VERTICAL，用 cardContainer()
 *   2. 内容卡片 — LinearLayout.VERTICAL，用 card()
 *   3. 卡片内容  — 任意布局，在 card() 的 block 中添加
 */
object DesignSystem {

    // ═══════════════════════════════════════════
    //  Color 快捷访问
    // ═══════════════════════════════════════════
    fun background(ctx: Context) = dsColor(ctx, R.color.ds_background)
    /**
     * Each getter resolves its color through dsColor on every call, so the value comes from the
     * context's resources at that moment rather than from a stored copy.
     */
    fun surface(ctx: Context) = dsColor(ctx, R.color.ds_surface)
    fun primaryBlue(ctx: Context) = dsColor(ctx, R.color.ds_primary_blue)
    fun primaryBlueDark(ctx: Context) = dsColor(ctx, R.color.ds_primary_blue_dark)
    fun textPrimary(ctx: Context) = dsColor(ctx, R.color.ds_text_primary)
    fun textSecondary(ctx: Context) = dsColor(ctx, R.color.ds_text_secondary)
    fun textMuted(ctx: Context) = dsColor(ctx, R.color.ds_text_muted)
    fun border(ctx: Context) = dsColor(ctx, R.color.ds_border)
    fun danger(ctx: Context) = dsColor(ctx, R.color.ds_danger)

    // ═══════════════════════════════════════════
    //  Spacing / Size 常量（单位 dp）
    //  统一从 values/dimens.xml 取值，在此封装为 Float 便于运算
    // ═══════════════════════════════════════════
    fun pagePaddingDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_page_padding)      // 页面左右内间距
    /**
     * Each getter returns dp rather than pixels: dsDimen converts the resource's pixel size back
     * to dp so callers can pass it to px(). At density 3.0, a 16dp resource resolves to 48px,
     * dsDimen gives 16f, and px turns that back into 48.
     */
    fun cardPaddingDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_card_padding)      // 卡片内边距
    fun sectionGapDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_section_gap)        // 区块间距
    fun cardGapDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_card_gap)              // 卡片间垂直间距
    fun buttonGapDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_button_gap)          // 按钮间水平间距
    fun buttonHeightDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_button_height)    // 按钮高度
    fun buttonHorizontalPaddingDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_button_horizontal_padding) // 按钮左右内边距
    fun radiusCardDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_radius_card)       // 卡片圆角
    fun radiusButtonDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_radius_button)   // 按钮圆角
    fun iconSizeDp(ctx: Context) = dsDimen(ctx, R.dimen.ds_icon_size)           // 图标尺寸

    // ═══════════════════════════════════════════
    //  Typography — 字号/字重语义分级
    //  CardTitle=16sp, SectionTitle=17sp, PageTitle=26sp
    // ═══════════════════════════════════════════
    enum class Typography(val sizeSp: Float, val style: Int) {
        // sizeSp goes to TextView.textSize, which treats the value as sp. style is a Typeface
        // style constant that is combined with the view's current font family.
        PageTitle(26f, Typeface.BOLD),
        SectionTitle(17f, Typeface.BOLD),
        CardTitle(16f, Typeface.BOLD),
        Body(15f, Typeface.NORMAL),
        Caption(13f, Typeface.NORMAL),
        Badge(11f, Typeface.BOLD)
    }

    /**
     * Passes the view's existing typeface as the family, so only bold or normal changes and any
     * custom font is kept. Returns the same view so calls can be chained.
     */
    fun applyTypography(view: TextView, type: Typography): TextView {
        view.textSize = type.sizeSp
        view.setTypeface(view.typeface, type.style)
        return view
    }

    // ═══════════════════════════════════════════
    //  按钮工厂 — 4 种样式
    // ═══════════════════════════════════════════
    enum class ButtonKind { PRIMARY, SECONDARY, DANGER, TEXT }

    /**
     * isAllCaps is turned off so the label shows exactly as given. All other styling comes from
     * applyButtonStyle.
     */
    fun button(ctx: Context, kind: ButtonKind, text: String): Button =
        Button(ctx).apply {
            this.text = text
            isAllCaps = false
            applyButtonStyle(this, ctx, kind)
        }

    /**
     * Can restyle an existing Button as well as a new one. It overwrites the background, text
     * color, padding, minimum height, text size and typeface, so any earlier settings for these
     * are lost.
     */
    fun applyButtonStyle(view: Button, ctx: Context, kind: ButtonKind): Button {
        view.background = when (kind) {
            ButtonKind.PRIMARY -> primaryButtonBackgroundStateList(ctx)
            ButtonKind.SECONDARY -> secondaryButtonBackgroundStateList(ctx)
            ButtonKind.DANGER -> dangerButtonBackgroundStateList(ctx)
            ButtonKind.TEXT -> textButtonBackgroundStateList(ctx)
        }
        view.setTextColor(
            when (kind) {
                ButtonKind.PRIMARY -> primaryButtonTextColorStateList(ctx)
                ButtonKind.SECONDARY -> secondaryButtonTextColorStateList(ctx)
                ButtonKind.DANGER -> dangerButtonTextColorStateList(ctx)
                ButtonKind.TEXT -> textButtonTextColorStateList(ctx)
            },
        )
        // Horizontal padding comes from the dimension resource, while the vertical padding is a
        // fixed 6dp for every kind.
        view.setPadding(
            px(ctx, buttonHorizontalPaddingDp(ctx)), px(ctx, 6f),
            px(ctx, buttonHorizontalPaddingDp(ctx)), px(ctx, 6f)
        )
        // minimumHeight is only a lower bound, so larger text or padding can still make the button
        // taller.
        view.minimumHeight = px(ctx, buttonHeightDp(ctx))
        // TEXT buttons use 14sp and every other kind uses 15sp.
        view.textSize = when (kind) {
            ButtonKind.TEXT -> 14f
            else -> 15f
        }
        view.setTypeface(view.typeface, Typeface.BOLD)
        // Clearing the foreground leaves the state list background and text colors as the visible
        // pressed and focused feedback.
        view.foreground = null
        return view
    }

    // — 主按钮（渐变背景） —
    fun primaryButtonBackground(ctx: Context): GradientDrawable {
        // The theme is read once per call and its colors are stored as ints in the drawable. An
        // existing button therefore keeps these colors until its style is applied again.
        val theme = AppThemes.current()
        return GradientDrawable().apply {
            // 渐变填充 — 与 hero 区使用相同的主题色
            orientation = GradientDrawable.Orientation.TL_BR
            // Three colors are spread evenly along the diagonal from top-left to bottom-right.
            colors = intArrayOf(theme.heroStart, theme.heroMiddle, theme.heroEnd)
            // cornerRadius expects pixels, so the dp radius is converted first.
            cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        }
    }
    /**
     * The pressed look swaps the gradient for a flat surface fill with a 1dp primaryBlue outline.
     * It pairs with the primaryBlue text from the matching ColorStateList, so the label stays
     * readable against the lighter fill.
     */
    private fun primaryButtonBackgroundPressed(ctx: Context): GradientDrawable = GradientDrawable().apply {
        setColor(surface(ctx))
        cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        setStroke(px(ctx, 1f), primaryBlue(ctx))
    }

    // — 次按钮（渐变背景） —
    fun secondaryButtonBackground(ctx: Context): GradientDrawable {
        // Builds the same three-color gradient and radius as the primary background from the
        // current theme.
        val theme = AppThemes.current()
        return GradientDrawable().apply {
            // 渐变填充
            orientation = GradientDrawable.Orientation.TL_BR
            colors = intArrayOf(theme.heroStart, theme.heroMiddle, theme.heroEnd)
            cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        }
    }
    private fun secondaryButtonBackgroundPressed(ctx: Context): GradientDrawable = GradientDrawable().apply {
        setColor(surface(ctx))
        cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        setStroke(px(ctx, 1f), primaryBlue(ctx))
    }

    // — 危险按钮（渐变背景） —
    fun dangerButtonBackground(ctx: Context): GradientDrawable {
        // Same gradient as the other kinds, again read from the current theme on each call.
        val theme = AppThemes.current()
        return GradientDrawable().apply {
            // 渐变填充
            orientation = GradientDrawable.Orientation.TL_BR
            colors = intArrayOf(theme.heroStart, theme.heroMiddle, theme.heroEnd)
            cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        }
    }
    private fun dangerButtonBackgroundPressed(ctx: Context): GradientDrawable = GradientDrawable().apply {
        setColor(surface(ctx))
        cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        setStroke(px(ctx, 1f), primaryBlue(ctx))
    }

    // — 文字按钮（渐变背景） —
    fun textButtonBackground(ctx: Context): GradientDrawable {
        // Same gradient construction as the primary background, rebuilt on every call.
        val theme = AppThemes.current()
        return GradientDrawable().apply {
            // 渐变填充
            orientation = GradientDrawable.Orientation.TL_BR
            colors = intArrayOf(theme.heroStart, theme.heroMiddle, theme.heroEnd)
            cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        }
    }
    private fun textButtonBackgroundPressed(ctx: Context): GradientDrawable = GradientDrawable().apply {
        // 按下时背景使用 surface 色
        setColor(surface(ctx))
        cornerRadius = px(ctx, radiusButtonDp(ctx)).toFloat()
        setStroke(px(ctx, 1f), primaryBlue(ctx))
    }

    // — 背景状态列表：按下/聚焦时使用描边样式 —
    fun primaryButtonBackgroundStateList(ctx: Context): StateListDrawable = StateListDrawable().apply {
        // StateListDrawable uses the first entry whose states all match. Pressed is therefore
        // checked before focused, and the empty catch-all entry must be added last or it would
        // hide the others.
        addState(intArrayOf(android.R.attr.state_pressed), primaryButtonBackgroundPressed(ctx))
        // Pressed and focused each get their own new drawable instance rather than sharing one.
        addState(intArrayOf(android.R.attr.state_focused), primaryButtonBackgroundPressed(ctx))
        addState(intArrayOf(), primaryButtonBackground(ctx))
    }
    fun secondaryButtonBackgroundStateList(ctx: Context): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), secondaryButtonBackgroundPressed(ctx))
        addState(intArrayOf(android.R.attr.state_focused), secondaryButtonBackgroundPressed(ctx))
        addState(intArrayOf(), secondaryButtonBackground(ctx))
    }
    fun dangerButtonBackgroundStateList(ctx: Context): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), dangerButtonBackgroundPressed(ctx))
        addState(intArrayOf(android.R.attr.state_focused), dangerButtonBackgroundPressed(ctx))
        addState(intArrayOf(), dangerButtonBackground(ctx))
    }
    fun textButtonBackgroundStateList(ctx: Context): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), textButtonBackgroundPressed(ctx))
        addState(intArrayOf(android.R.attr.state_focused), textButtonBackgroundPressed(ctx))
        addState(intArrayOf(), textButtonBackground(ctx))
    }

    // — 统一 ColorStateList — 文字颜色状态列表 —
    fun primaryButtonTextColorStateList(ctx: Context): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        ),
        intArrayOf(
            primaryBlue(ctx),
            primaryBlue(ctx),
            Color.WHITE
        )
    )
    /**
     * Entries are matched in order, as with the background list, so the empty state set comes
     * last. White is used on the gradient, and primaryBlue on the pressed or focused surface fill.
     */
    fun secondaryButtonTextColorStateList(ctx: Context): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        ),
        intArrayOf(
            primaryBlue(ctx),
            primaryBlue(ctx),
            Color.WHITE
        )
    )
    /**
     * Same state order and colors as the primary text list.
     */
    fun dangerButtonTextColorStateList(ctx: Context): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        ),
        intArrayOf(
            primaryBlue(ctx),
            primaryBlue(ctx),
            Color.WHITE
        )
    )
    /**
     * Same three-entry layout; the catch-all white must stay last.
     */
    fun textButtonTextColorStateList(ctx: Context): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        ),
        intArrayOf(
            primaryBlue(ctx),
            primaryBlue(ctx),
            Color.WHITE
        )
    )

    // ═══════════════════════════════════════════
    //  卡片工厂
    // ═══════════════════════════════════════════
    fun card(ctx: Context, block: LinearLayout.() -> Unit): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = cardBackground(ctx)
            val pad = px(ctx, cardPaddingDp(ctx))
            setPadding(pad, pad, pad, pad)
            // Sets LinearLayout params with 16dp side and bottom margins. Inside cardContainer, a
            // card's edge therefore sits page padding plus 16dp from the screen edge, and the
            // bottom margin separates stacked cards.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(px(ctx, 16f), 0, px(ctx, 16f), px(ctx, 16f))
            }
            // block runs after the background, padding and params are set, so it can add children
            // or override any of them.
            block()
        }

    /**
     * Has the same layout and margins as card; only the background differs.
     */
    fun summaryCard(ctx: Context, block: LinearLayout.() -> Unit): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = summaryCardBackground(ctx)
            val pad = px(ctx, cardPaddingDp(ctx))
            setPadding(pad, pad, pad, pad)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(px(ctx, 16f), 0, px(ctx, 16f), px(ctx, 16f))
            }
            block()
        }

    /**
     * Draws a flat surface fill with a 1dp border-colored outline and the card radius.
     */
    fun cardBackground(ctx: Context): GradientDrawable = GradientDrawable().apply {
        setColor(surface(ctx))
        cornerRadius = px(ctx, radiusCardDp(ctx)).toFloat()
        setStroke(px(ctx, 1f), border(ctx))
    }

    fun summaryCardBackground(ctx: Context): GradientDrawable = GradientDrawable().apply {
        // Uses a fixed ARGB literal instead of a color resource and has no stroke, so this fill
        // does not change with the color resources.
        setColor(0x0D1E40AF)
        cornerRadius = px(ctx, radiusCardDp(ctx)).toFloat()
    }

    // ═══════════════════════════════════════════
    //  页面容器工厂
    // ═══════════════════════════════════════════

    /**
     * 页面容器 — 纵向 LinearLayout + 页面级左右 padding
     * topGapDp: 顶部预留间距
     */
    fun cardContainer(ctx: Context, topGapDp: Float = 0f, block: LinearLayout.() -> Unit): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val pad = px(ctx, pagePaddingDp(ctx))
            // Top padding comes from topGapDp, whose default of 0 gives no top inset, and the
            // bottom padding is always 0. The cards' own bottom margins provide the spacing below.
            setPadding(pad, px(ctx, topGapDp), pad, 0)
            block()
        }

    // ═══════════════════════════════════════════
    //  间距占位工厂
    // ═══════════════════════════════════════════
    fun sectionGap(ctx: Context): View = View(ctx).apply {
        // Full-width spacer whose height is the section gap; it is meant for a vertical
        // LinearLayout.
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            px(ctx, sectionGapDp(ctx))
        )
    }

    fun cardGap(ctx: Context): View = View(ctx).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            px(ctx, cardGapDp(ctx))
        )
    }

    /**
     * Width-based spacer for horizontal button rows; its MATCH_PARENT height stretches to the row.
     */
    fun buttonGap(ctx: Context): View = View(ctx).apply {
        layoutParams = LinearLayout.LayoutParams(
            px(ctx, buttonGapDp(ctx)),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    // ═══════════════════════════════════════════
    //  标题工厂（辅助方法，用于快速创建标准标题）
    // ═══════════════════════════════════════════
    fun pageHeader(ctx: Context, title: String): TextView = TextView(ctx).apply {
        text = title
        setTextColor(textPrimary(ctx))
        applyTypography(this, Typography.PageTitle)
        // 8dp of bottom padding separates the page title from the content that follows.
        setPadding(0, 0, 0, px(ctx, 8f))
    }

    fun sectionTitle(ctx: Context, title: String): TextView = TextView(ctx).apply {
        text = title
        setTextColor(textPrimary(ctx))
        applyTypography(this, Typography.SectionTitle)
        // Symmetric 8dp padding above and below spaces the section title from its neighbors.
        setPadding(0, px(ctx, 8f), 0, px(ctx, 8f))
    }

    fun caption(ctx: Context, text: String): TextView = TextView(ctx).apply {
        this.text = text
        setTextColor(textSecondary(ctx))
        applyTypography(this, Typography.Caption)
    }

    fun muted(ctx: Context, text: String): TextView = TextView(ctx).apply {
        this.text = text
        setTextColor(textMuted(ctx))
        // Sets 12sp directly rather than through Typography, so the typeface stays at the TextView
        // default.
        textSize = 12f
    }

    // ═══════════════════════════════════════════
    //  辅助方法
    // ═══════════════════════════════════════════
    fun dsColor(ctx: Context, resId: Int): Int = ContextCompat.getColor(ctx, resId)
    /**
     * getDimension returns pixels as a Float, and dividing by density turns that back into dp. For
     * example, a 20dp resource at density 2.0 is 40px and returns 20f.
     */
    fun dsDimen(ctx: Context, resId: Int): Float = ctx.resources.getDimension(resId) / ctx.resources.displayMetrics.density
    /**
     * Multiplies by density and truncates toward zero instead of rounding. For example, 6dp at
     * density 2.625 is 15.75, which becomes 15px.
     */
    fun px(ctx: Context, dp: Float): Int = (ctx.resources.displayMetrics.density * dp).toInt()
}
