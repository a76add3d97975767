/*
 * Fills a RecyclerView with one row per block of a ResultXR schedule and paints each row from its
 * block: times, name, details, a colour bar, a warning naming overlapping blocks, and styling
 * against a selected date and minute. onBindViewHolder passes the adapter's stored state to the
 * static bindItem. bindItem fills the texts, adjusts the colour for dark mode and finds
 * collisions, then calls styleItem to dim finished blocks and accent the running one.
 * updateDateTime replaces the selected time and rebinds every row.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRScheduleAdapter extends RecyclerView.Adapter<XRScheduleAdapter.ViewHolder> {
    /**
     * Year, week and day of the schedule, which styleItem compares with the selected date.
     */
    private final ResultIdXR resultId;
    private final BlocksXR blocks;
    /**
     * Read only for rows whose name reads as lunch.
     */
    private final RestaurantMenuManager.RestaurantMenuDayDTO menuDay;
    /**
     * Boxed to match bindItem's parameters; this adapter only ever stores ints in them, so
     * styleItem runs for each of its rows.
     */
    private Integer selectedYear;
    private Integer selectedWeek;
    private Integer selectedWeekday;
    private Integer selectedMinute;
    private boolean darkMode;
    private boolean invertColours;
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView startTimeText;
        public final TextView endTimeText;
        public final TextView nameText;
        public final TextView detailsText;
        public final View itemContent;
        public final View colourBar;
        
        /**
         * bindItem checks both warning views for null, so a row layout may leave them out.
         */
        public final View multiWarningContainer;
        public final TextView multiWarningText;
        
        public ViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.xr_itemcontent);
            nameText = itemView.findViewById(R.id.xr_name);
            detailsText = itemView.findViewById(R.id.xr_details);
            startTimeText = itemView.findViewById(R.id.xr_starttime);
            endTimeText = itemView.findViewById(R.id.xr_endtime);
            colourBar = itemView.findViewById(R.id.xr_colour);
            
            multiWarningContainer = itemView.findViewById(R.id.xr_multiwarning_container);
            multiWarningText = itemView.findViewById(R.id.xr_multiwarning);
        }
    }
    
    /**
     * A null result gives a new BlocksXR and null resultId and menuDay, so no lunch menu is shown.
     */
    public XRScheduleAdapter(ResultXR result, int selectedYear, int selectedWeek, int selectedWeekday, int selectedMinute, boolean darkMode, boolean invertColours) {
        this.selectedYear = selectedYear;
        this.selectedWeek = selectedWeek;
        this.selectedWeekday = selectedWeekday;
        this.selectedMinute = selectedMinute;
        this.darkMode = darkMode;
        this.invertColours = invertColours;
        
        if (result != null) {
            this.blocks = result.blocks;
            this.resultId = result.resultId;
            this.menuDay = result.menuDay;
        } else {
            this.blocks = new BlocksXR();
            this.resultId = null;
            this.menuDay = null;
        }
    }
    
    @Override
    public XRScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params resolve against it.
        View itemView = inflater.inflate(R.layout.layout_xrschedule_item, parent, false);
        
        return new ViewHolder(itemView);
    }
    
    /**
     * notifyDataSetChanged rebinds the rows, which reruns styleItem against the new time.
     */
    public void updateDateTime(int year, int week, int weekday, int minute) {
        this.selectedYear = year;
        this.selectedWeek = week;
        this.selectedWeekday = weekday;
        this.selectedMinute = minute;
        notifyDataSetChanged();
    }
    
    @Override
    public void onBindViewHolder(XRScheduleAdapter.ViewHolder holder, int position) {
        BlockXR block = blocks.getBlock(position);
        // Adapter rows are never continuations, so each end time gets the en dash prefix.
        bindItem(holder, this.resultId, block, this.menuDay, false,
                this.selectedYear, this.selectedWeek, this.selectedWeekday, this.selectedMinute, this.darkMode, this.invertColours, blocks);
    }
    
    @Override
    public int getItemCount() {
        return blocks.getBlockCount();
    }
    
    /**
     * Static so rows can be bound outside this adapter. If any of year, week, weekday or minute is
     * null, the row is not styled at all.
     */
    public static void bindItem(ViewHolder holder, ResultIdXR resultId, BlockXR block, RestaurantMenuManager.RestaurantMenuDayDTO menuDay, boolean isContinuation,
                                Integer year, Integer week, Integer weekday, Integer minute, boolean darkmode, boolean invertColours, BlocksXR blocks) {
        
        Context context = holder.itemView.getContext();
        // Both fallback strings are used for this block and again for every other block in the
        // collision loop.
        final String hiddenLesson = context.getString(R.string.hidden_lesson);
        final String multipleItems = context.getString(R.string.multiple_items);
        
        final CharSequence nameStr = block.getNameOrDefault(hiddenLesson, multipleItems);
        final CharSequence detailsStr = block.getDisplayText(hiddenLesson, Helpers.dpToPx(context, 4));
        
        holder.nameText.setText(nameStr);
        // Only letters are kept before the case-insensitive compare, so "Lunch 1" and "LUNCH!"
        // match while "Lunchtime" does not.
        if (nameStr.toString().replaceAll("[^a-zA-Z]", "").trim().equalsIgnoreCase("lunch")) {
            // Lunch details are the block's own text, then a newline only if that text is
            // non-empty and a menu exists, then a bullet list of the day's meals.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (detailsStr != null) {
                sb.append(detailsStr);
            }
            if (menuDay != null && menuDay.meals != null) {
                if (detailsStr != null && detailsStr.length() > 0) {
                    sb.append("\n");
                }
                java.util.List<String> items = new java.util.ArrayList<>(menuDay.meals.length);
                for (com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuMealDTO m : menuDay.meals) {
                    // Null meals and meals without a value are dropped; each kept value gets a
                    // leading space.
                    if (m == null || m.value == null) {
                        continue;
                    }
                    items.add(" " + m.value);
                }
                sb.append(Helpers.createBulletList(0, items));
            }
            // With no menu the builder holds only detailsStr, or nothing when that is null.
            holder.detailsText.setText(sb);
        } else {
            holder.detailsText.setText(detailsStr);
        }
        holder.startTimeText.setText(block.blockId.startTime);
        holder.endTimeText.setText((isContinuation) ? block.blockId.endTime : "\u2013" + block.blockId.endTime);
        
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise.
        int colour = Color.parseColor(block.getColor());
        
        // In dark mode, white becomes dark grey; other colours are either inverted or muted
        if (darkmode) {
            // Channels come from shifting the ARGB int; alpha is ignored, so any colour rebuilt
            // below is opaque.
            int lessonRed = (colour >> 16) & 0xFF;
            int lessonGreen = (colour >> 8) & 0xFF;
            int lessonBlue = (colour) & 0xFF;
            
            // Only pure white, 255 in all three channels, becomes the fixed dark grey; near-white
            // falls through to inverting or muting.
            if (lessonRed == 255 && lessonRed == lessonGreen && lessonGreen == lessonBlue) {
                colour = Color.parseColor("#313131");
            } else if (invertColours) {
                colour = Color.rgb((255 - lessonRed), (255 - lessonGreen), (255 - lessonBlue));
            } else {
                float[] hsvColours = new float[3];
                Color.RGBToHSV(lessonRed, lessonGreen, lessonBlue, hsvColours);
                // Saturation is quartered and value halved: 255,128,128 has S about 0.5 and V 1,
                // which become about 0.125 and 0.5, a dull dark red. Inverting the same colour
                // instead gives 0,127,127.
                hsvColours[1] = hsvColours[1] / 4.0f;
                hsvColours[2] = hsvColours[2] / 2.0f;
                colour = Color.HSVToColor(hsvColours);
            }
        }
        holder.colourBar.setBackgroundColor(colour);
        
        // If any of these is null the warning views are left untouched and keep whatever a
        // recycled row last showed.
        if (blocks != null && holder.multiWarningContainer != null && holder.multiWarningText != null) {
            StringBuilder sb = new StringBuilder();
            boolean hasCollision = false;
            
            final String unknownEvent = context.getString(R.string.unknown_event);
            
            // A block named with the unknown-event string neither gets a warning nor appears in
            // another block's list.
            if (!nameStr.equals(unknownEvent)) {
                for (BlockXR otherBlock : blocks.getBlockList()) {
                    final CharSequence otherNameStr = otherBlock.getNameOrDefault(hiddenLesson, multipleItems);
                    
                    if (otherNameStr.equals(unknownEvent)) {
                        continue;
                    }
                    
                    // Overlapping blocks, except those with exactly the same time span
                    if ((otherBlock.blockId.startPos != block.blockId.startPos || otherBlock.blockId.endPos != block.blockId.endPos) &&
                            ((otherBlock.blockId.startPos >= block.blockId.startPos && otherBlock.blockId.startPos < block.blockId.endPos) ||
                                    (otherBlock.blockId.endPos > block.blockId.startPos && otherBlock.blockId.endPos <= block.blockId.endPos) ||
                                    (otherBlock.blockId.startPos < block.blockId.startPos && otherBlock.blockId.endPos > block.blockId.endPos))) {
                        // The block itself fails the span test, as do exact duplicates. Example:
                        // this block at 480–540 collides with one at 510–570, but one at 420–480
                        // only touches it and does not.
                        hasCollision = true;
                        
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        
                        sb.append(otherNameStr);
                    }
                }
            }
            
            // The text is set even without a collision, but the container is hidden then.
            holder.multiWarningContainer.setVisibility(hasCollision ? View.VISIBLE : View.GONE);
            holder.multiWarningText.setText(context.getString(R.string.is_conflicting, sb.toString()));
        }
        
        // The block's startPos and endPos are the minute range that styleItem checks minute
        // against.
        if (year != null && week != null && weekday != null && minute != null) {
            styleItem(holder.itemView, holder.itemContent, holder.nameText, holder.detailsText, resultId, block.blockId.startPos, block.blockId.endPos,
                    year, week, weekday, minute, darkmode);
        }
    }
    
    /**
     * Dims blocks that have ended and highlights the one in progress by comparing the selected
     * year, week, weekday and minute with resultId and the block's minute range, then applies the
     * result as alpha and text colours.
     */
    public static void styleItem(View item, View itemContent, TextView nameText, TextView detailsText, ResultIdXR resultId, int startMinute, int endMinute,
                                 int selectedYear, int selectedWeek, int selectedWeekday, int selectedMinute, boolean darkmode) {
        if (item == null) {
            return;
        }
        
        // True when the block has already ended at the selected date and time
        boolean before = false;
        
        // A selected year earlier than the block's year never counts as before. Only a later year,
        // week or weekday, or the same day at or after endMinute, does.
        if (selectedYear <= resultId.year) {
            // Example with the same year, week 10, day 3 and a block ending at 540: selecting week
            // 11, day 4, or day 3 at minute 540 counts as before, and day 3 at minute 539 does
            // not.
            if (selectedYear == resultId.year) {
                if (selectedWeek > resultId.week) {
                    before = true;
                } else if (selectedWeek == resultId.week) {
                    if (selectedWeekday > resultId.day) {
                        before = true;
                    } else if (selectedWeekday == resultId.day && selectedMinute >= endMinute) {
                        before = true;
                    }
                }
            }
        } else {
            before = true;
        }
        
        // The two alphas multiply, so a finished block's content shows at 0.9 × 0.75 = 0.675
        // overall.
        item.setAlpha((before) ? 0.9f : 1.0f);
        itemContent.setAlpha((before) ? 0.75f : 1.0f);
        
        boolean now = false;
        if (before) {
            now = false;
        } else {
            // Now needs the same year, week and day and a minute in [startMinute, endMinute): for
            // 480–540, minute 480 is now and 540 is already before.
            if (selectedYear == resultId.year) {
                if (selectedWeek == resultId.week && selectedWeekday == resultId.day) {
                    if (selectedMinute >= startMinute && selectedMinute < endMinute) {
                        now = true;
                    }
                }
            }
        }
        
        if (nameText != null) {
            if (!before) {
                if (now) {
                    // resolveAttribute is called with resolveRefs true so that tv.data holds the
                    // final accent colour for the running block.
                    TypedValue tv = new TypedValue();
                    Context context = nameText.getContext();
                    context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
                    int textColour = tv.data;
                    
                    nameText.setTextColor(textColour);
                } else {
                    // Blocks still to come use high-emphasis text, and finished ones get medium
                    // emphasis.
                    nameText.setTextColor(AppCompatResources.getColorStateList(nameText.getContext(), R.color.material_on_surface_emphasis_high_type));
                }
            } else {
                nameText.setTextColor(AppCompatResources.getColorStateList(nameText.getContext(), R.color.material_on_surface_emphasis_medium));
            }
        }
        
        // Details take the dimmed colour only for finished blocks in dark mode; every other case
        // uses medium emphasis.
        if (detailsText != null) {
            detailsText.setTextColor(AppCompatResources.getColorStateList(detailsText.getContext(),
                    ((darkmode && before) ? R.color.colorDimmedDark : R.color.material_on_surface_emphasis_medium)));
        }
    }
}
