/*
 * Exercises ChipGroup's checked-state bookkeeping and Chip's outline and accessibility. Checked
 * ids are read from checkableGroup while chips are added, checked, removed and unchecked, with a
 * hierarchy listener set on the group beforehand to see that it still gets each change. A second
 * test gives a chip a drawable with a visible close icon and checks the rounded outline, the
 * virtual view for the close icon and that clicking it removes the chip.
 */
package material.chip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A chip group tracks its chips' checked state as chips are added, toggled and removed; a chip's accessibility and outline. */
@RunWith(RobolectricTestRunner.class)
public class ChipGroupHierarchyListenerTest {
  @Test
  public void tracksCheckedChipsAndForwardsToTheEarlierListener() {
    Context context = RuntimeEnvironment.getApplication();
    ChipGroup group = new ChipGroup(context);
    final int[] forwarded = {0};
    // This listener is set before any chip joins; two adds and one remove must reach it, three
    // calls in all.
    group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        forwarded[0]++;
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {
        forwarded[0]++;
      }
    });
    Chip first = new Chip(context);
    Chip second = new Chip(context);
    second.setChecked(true);
    group.addView(first);
    group.addView(second);
    // Chips added without an id get distinct ones from the group.
    assertNotEquals(View.NO_ID, first.getId());
    assertNotEquals(first.getId(), second.getId());
    assertEquals(2, group.checkableGroup.chips.size());
    assertTrue("a chip checked before it joins counts", group.checkableGroup.checkedIds.contains(second.getId()));

    first.setChecked(true);
    assertTrue(group.checkableGroup.checkedIds.contains(first.getId()));
    group.removeView(first);
    assertFalse(group.checkableGroup.checkedIds.contains(first.getId()));
    // Once removed, unchecking the chip no longer changes the group, which still tracks only the
    // remaining chip.
    first.setChecked(false);
    assertEquals(1, group.checkableGroup.chips.size());
    assertEquals(3, forwarded[0]);
  }

  @Test
  public void closeIconIsReadAsAVirtualViewWhoseClickClosesTheChip() {
    Context context = RuntimeEnvironment.getApplication();
    ChipGroup group = new ChipGroup(context);
    Chip chip = new Chip(context);
    chip.setText("Work");
    chip.chipDrawable = new ChipDrawable(Color.LTGRAY, Color.BLACK, 14f);
    // A 40 px tall drawable gives an outline radius of 20, half its height.
    chip.chipDrawable.setBounds(0, 0, 120, 40);
    chip.chipDrawable.closeIcon = new ColorDrawable(Color.DKGRAY);
    chip.chipDrawable.closeIconVisible = true;
    chip.onCloseIconClickListener = v -> group.removeView(v);
    group.addView(chip);

    Outline outline = new Outline();
    chip.getOutlineProvider().getOutline(chip, outline);
    assertEquals(20f, outline.getRadius(), 0f);

    AccessibilityNodeProvider provider = chip.getAccessibilityNodeProvider();
    // The root node, asked for with NO_ID, has two children: the chip text and its close icon.
    assertEquals("the chip and its close icon", 2, provider.createAccessibilityNodeInfo(View.NO_ID).getChildCount());
    // Virtual id 1 is the close icon, described as "Remove " followed by the chip text.
    AccessibilityNodeInfo close = provider.createAccessibilityNodeInfo(1);
    assertEquals("Remove Work", close.getContentDescription().toString());
    assertTrue(close.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK));
    // The click runs onCloseIconClickListener, which removes the chip, leaving the group empty.
    assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
    assertEquals(0, group.getChildCount());
  }
}
