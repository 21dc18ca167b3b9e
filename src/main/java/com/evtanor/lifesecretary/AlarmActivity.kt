package com.evtanor.lifesecretary

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.evtanor.lifesecretary.ui.DesignSystem

/**
 * Shows a ringing reminder over the lock screen. Its button silences the alarm, stops
 * ReminderAlarmService and closes the screen. Opened early from the system's next-alarm icon, it
 * only shows the reminder, since the sound belongs to the service.
 */
class AlarmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(ReminderReceiver.EXTRA_TITLE) ?: "提醒"
        val content = intent.getStringExtra(ReminderReceiver.EXTRA_CONTENT) ?: title
        val padding = DesignSystem.px(this, DesignSystem.pagePaddingDp(this))

        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(DesignSystem.surface(context))
                addView(DesignSystem.pageHeader(context, title))
                addView(TextView(context).apply {
                    text = content
                    DesignSystem.applyTypography(this, DesignSystem.Typography.Body)
                    setTextColor(DesignSystem.textPrimary(context))
                })
                addView(DesignSystem.sectionGap(context))
                addView(DesignSystem.button(context, DesignSystem.ButtonKind.PRIMARY, getString(R.string.action_close)).apply {
                    setOnClickListener {
                        ReminderAlarmService.stop(this@AlarmActivity)
                        finish()
                    }
                })
            },
        )
    }
}
