/*
 * Accessibility helpers: whether touch exploration is on, moving accessibility focus to a view,
 * and setting the reading order.
 */
package com.dormeria.utils

import android.view.View
import android.view.accessibility.*

val View.isAccessibilityEnabled get() = context.getSystemService(AccessibilityManager::class.java).isTouchExplorationEnabled

fun View.focusForAccessibility() = performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

/**
 * Uses the other view's id, so that view needs one.
 */
fun View.setAccessibilityTraversalBefore(other: View) { accessibilityTraversalBefore = other.id }
