/*
 * Turns one day's parsed lesson, box and text lists into a ResultXR. buildResult sorts the
 * lessons, colors them from the boxes that list their ids and groups them in BlocksXR by start and
 * end time. It bins the blocks into overlapping groups widened by extendBounds, and cuts each
 * group of several blocks into segments with repeated orderBlocks calls before wrapping it as a
 * MegablockXR. It then reads the day's restaurant menu and builds footer lines; failures in those
 * two steps are logged and leave the menu null or the footer empty.
 */
package com.elvitra.skolschema;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScheduleExtractor {

    public static ResultXR buildResult(List<BoxDTO> boxList, List<TextDTO> textList,
                                     List<LessonInfoDTO> lessonInfoDTOs, Context context,
                                     School school, int rYear, int rWeek, int rDay,
                                     int rWeekYear, boolean includeWeekends) {

        // Works on copies so sorting never touches the caller's lists; missing lesson info counts
        // as an empty list.
        boxList = new ArrayList<>(boxList);
        if (lessonInfoDTOs == null)
            lessonInfoDTOs = new ArrayList<>();
        else
            lessonInfoDTOs = new ArrayList<>(lessonInfoDTOs);

        // sort by start time, then by end time (latest first)
        Collections.sort(lessonInfoDTOs, new Comparator<LessonInfoDTO>() {
            @Override
            public int compare(LessonInfoDTO a, LessonInfoDTO b) {
                // Times compare as strings, which orders zero-padded values like 08:10 before
                // 09:00; on equal starts the later end sorts first, so 08:10-09:30 precedes
                // 08:10-09:00.
                int result = a.timeStart.compareTo(b.timeStart);
                if (result != 0)
                    return result;
                else
                    return b.timeEnd.compareTo(a.timeEnd);
            }
        });

        Map<String, String> colorMap = new HashMap<>();

        // create a color map
        for (BoxDTO boxDTO : boxList) {
            if (boxDTO.lessonGuids != null) {
                for (String str : boxDTO.lessonGuids) {
                    // A lesson id listed by several boxes keeps the color of the last such box.
                    colorMap.put(str, boxDTO.bColor);
                }
            }
        }

        BlocksXR blocksXR = new BlocksXR();

        for (LessonInfoDTO dto : lessonInfoDTOs) {
            boolean boxless = !colorMap.containsKey(dto.guidId);
            // A lesson no box refers to is kept only when includeWeekends is true.
            if (!includeWeekends && boxless)
                continue;
            String name = "", desc = "";
            if (dto.texts != null) {
                // The first non-blank text becomes the name, the second the description, and later
                // ones are appended after "; ", so Math, blank, Room 12, Group B give name Math
                // and description Room 12; Group B.
                for (String str : dto.texts) {
                    if (str.trim().length() < 1)
                        continue;
                    if (name.length() < 1)
                        name = str;
                    else if (desc.length() < 1)
                        desc = str;
                    else
                        desc = desc + "; " + str;
                }
            }
            if (name.length() < 1) {
                // No usable text means the lesson gets localized placeholder name and description.
                name = context.getString(R.string.unknown_event);
                desc = context.getString(R.string.no_description);
            }

            String timeStart = dto.timeStart, timeEnd = dto.timeEnd;
            if (timeStart.length() == 8) {  // 08:10:00
                timeStart = timeStart.substring(0, 5);  // 08:10
            }
            if (timeEnd.length() == 8) {  // 08:10:00
                timeEnd = timeEnd.substring(0, 5);  // 08:10
            }
            String color = colorMap.get(dto.guidId);
            if (color == null)
                color = "#FFFFFF";
            List<PartXR> entries;
            BlockIdXR blockId = new BlockIdXR(timeStart, timeEnd);
            // Lessons whose block id matches an existing key add to that key's part list, so
            // simultaneous lessons share one block.
            if (!blocksXR.blockMap.containsKey(blockId)) {
                entries = new ArrayList<>();
                blocksXR.blockMap.put(blockId, entries);
            }
            else
                entries = blocksXR.blockMap.get(blockId);

            entries.add(new PartXR(name, desc.length() > 0 ? desc : null, color, boxless));
        }

        List<MegablockXR> megablockXRs = new ArrayList<>();
        // Build block list
        List<BlockXR> blockXRs;
        blocksXR.buildBlockList();
        blockXRs = blocksXR.getBlockList();

        List<BlockIdTupleXR> blockIdTuples = new ArrayList<>();

        // add in bins
        for (BlockXR blockXR : blockXRs) {
            boolean placed = false;

            for (BlockIdTupleXR tuple : blockIdTuples) {
                // A block joins the first group whose end lies after the block's start and widens
                // it; a group ending at 60 takes a block spanning 30 to 90 and then ends at 90.
                if (blockXR.blockId.startPos < tuple.blockId.endPos) {
                    tuple.blocks.add(blockXR);
                    extendBounds(tuple, blockXR);
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                List<BlockXR> blocks = new ArrayList<>();
                blocks.add(blockXR);
                // The group gets its own BlockIdXR so extendBounds changes the group's bounds, not
                // those of its first block.
                BlockIdTupleXR tuple = new BlockIdTupleXR(new BlockIdXR(blockXR.blockId.startTime, blockXR.blockId.endTime), blocks);
                extendBounds(tuple, blockXR);
                blockIdTuples.add(tuple);
            }
        }

        // create megablocks
        for (BlockIdTupleXR tuple : blockIdTuples) {
            int size = tuple.blocks.size();
            if (size == 1) {
                SegmentXR segment = new SegmentXR(tuple.blockId, new ArrayList<>(tuple.blocks));
                List segments = new ArrayList();
                segments.add(segment);
                MegablockXR megablockXR = new MegablockXR(tuple.blockId, segments);
                megablockXRs.add(megablockXR);
            }
            else {
                List<SegmentXR> segments = new ArrayList<>();

                // Each pass takes the chain orderBlocks builds and removes it from the group. The
                // loop ends because the group's start never exceeds a remaining block's start, so
                // the first orderBlocks step always finds a block.
                while (tuple.blocks.size() > 0) {
                    List<BlockXR> blocks = orderBlocks(new ArrayList<BlockXR>(), tuple);
                    // A segment runs from its first block's start to its last block's end.
                    BlockIdXR id = new BlockIdXR(blocks.get(0).blockId.startTime, blocks.get(blocks.size() - 1).blockId.endTime);
                    SegmentXR segmentXR = new SegmentXR(id, blocks);
                    segments.add(segmentXR);

                    for (BlockXR blockXR : blocks) {
                        tuple.blocks.remove(blockXR);
                    }
                }

                // Widest segment first, then the one with more blocks, then the earlier start.
                Collections.sort(segments, new Comparator<SegmentXR>() {
                    @Override
                    public int compare(SegmentXR a, SegmentXR b) {
                        int span = b.blockId.span - a.blockId.span;
                        if (span != 0)
                            return span;
                        span = b.entries.size() - a.entries.size();
                        if (span != 0)
                            return span;
                        return a.blockId.startPos - b.blockId.startPos;
                    }
                });

                megablockXRs.add(new MegablockXR(tuple.blockId, segments));
            }

        }

        // build food info
        RestaurantMenuManager.RestaurantMenuWeekDTO week;
        RestaurantMenuManager.RestaurantMenuDayDTO day = null;
        try {
            RestaurantMenuManager.RestaurantMenuDTO activeMenuWeek = RestaurantMenuManager.getMenu(context, school, 1, rWeekYear, rWeek, true);

            if (activeMenuWeek != null) {
                // The menu is used only when exactly one week comes back.
                if (activeMenuWeek.weeks != null && activeMenuWeek.weeks.length == 1) {
                    week = activeMenuWeek.weeks[0];

                    // rDay indexes the days array directly; an index outside it throws, which the
                    // catch below logs, leaving day null.
                    if (week.days != null && week.days[rDay] != null) {
                        day = week.days[rDay];
                    }
                }
            }
        }
        catch (Exception ex) { Common.logException(ex); }

        // build footer info
        List<String> footerLines = new ArrayList<>();
        try {
            List<TextDTO> bottomTextDTOs = new ArrayList<>();

            for (TextDTO dto: textList) {
                if (dto.type.equalsIgnoreCase("footer"))
                    bottomTextDTOs.add(dto);
            }

            // sort by x, y
            Collections.sort(bottomTextDTOs, new Comparator<TextDTO>() {
                @Override
                public int compare(TextDTO a, TextDTO b) {
                    // Sorting by x then y walks the left column top to bottom before any other
                    // column.
                    int x = a.x - b.x;
                    if (x != 0)
                        return x;
                    return a.y - b.y;
                }
            });

            List<TextDTO> bottom = new ArrayList<>();
            int maxY = Integer.MAX_VALUE;

            // Keeps non-bold texts above the first bold text at x 0 and stops at the first other
            // bold text above that line; texts (0,10 Info), (0,30 bold Header), (0,40 Note) and
            // (50,10 more) set maxY to 30 at Header, skip Note and keep Info and more.
            for (int i = 0; i < bottomTextDTOs.size(); i++) {
                TextDTO dto = bottomTextDTOs.get(i);
                if (dto.y < maxY) {
                    if (dto.bold) {
                        if (dto.x == 0) {
                            maxY = dto.y; // just consider up until the next header
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        bottom.add(dto);
                    }
                }
            }

            Collections.sort(bottom, new Comparator<TextDTO>() {
                @Override
                public int compare(TextDTO a, TextDTO b) {
                    int y = a.y - b.y;
                    if (y != 0)
                        return y;
                    return a.x - b.x;
                }
            });

            // The size check starts a new line for the first text even if its y equals this start
            // value.
            int currentY = -1; // not possible value
            for (TextDTO textDTO : bottom) {
                // Texts on the same y join with a space, so Info and more in the example above
                // form one line.
                if (textDTO.y != currentY || footerLines.size() < 1) {
                    currentY = textDTO.y;
                    footerLines.add(textDTO.text);
                }
                else {
                    footerLines.set(footerLines.size() - 1,
                            footerLines.get(footerLines.size() - 1) + " " + textDTO.text);
                }
            }
        }
        catch (Exception ex) { Common.logException(ex); }

        // discard footers with more than five lines
        if (footerLines.size() > 5)
            footerLines = new ArrayList<>();

        ResultIdXR resultIdXR = new ResultIdXR(rYear, rWeek, rDay);
        // day may be null and footerLines empty when those steps failed or found nothing.
        return new ResultXR(resultIdXR, blocksXR, megablockXRs, day, footerLines);
    }

    /**
     * Grows a chain of the group's blocks, one block per recursive call, until no remaining block
     * fits. An empty chain takes the unchained block with the largest span starting at or after
     * the group's start; a longer one appends the block starting closest after its end, or else
     * prepends the block ending closest before its start. With A 0-60, B 60-90 and C 20-50 the
     * chain is A then B, and C waits for the next pass.
     */
    static List<BlockXR> orderBlocks(List<BlockXR> blockXRs, BlockIdTupleXR tuple) {
        // add closest block
        if (tuple.blocks.size() < 1)
            return blockXRs;

        BlockXR toAdd = null;
        final int FRONT = 0, BACK = 1, UNASSIGNED = 0xFFFFFFFF;
        // With an empty chain searchEndPos stays -1, which sends candidates to the largest-span
        // rule instead of the closest-distance rule.
        int dir = UNASSIGNED, searchStartPos, searchEndPos = -1, minFrontDeviation = Integer.MAX_VALUE, minBackDeviation = Integer.MAX_VALUE, maxSpan = -1;

        // first option; look for beginning / ending block
        if (blockXRs.size() < 1) {
            searchStartPos = tuple.blockId.startPos;
        }
        else {
            BlockXR lastBlock = blockXRs.get(blockXRs.size() - 1);
            BlockXR firstBlock = blockXRs.get(0);
            searchStartPos = lastBlock.blockId.endPos;
            searchEndPos = firstBlock.blockId.startPos;
        }

        for (BlockXR blockXR : tuple.blocks) {
            // ensure not already added
            boolean alreadyAdded = false;

            for (BlockXR a : blockXRs) {
                // Identity comparison, so only this exact object counts as already chained.
                if (blockXR == a) {
                    alreadyAdded = true;
                    break;
                }
            }
            if (alreadyAdded)
                continue;

            // A block starting at or after the chain's end is considered only for appending, never
            // for prepending.
            if (blockXR.blockId.startPos >= searchStartPos) {
                if (searchEndPos >= 0) {
                    int deviation = blockXR.blockId.startPos - searchStartPos;
                    if (deviation < minFrontDeviation) {
                        toAdd = blockXR;
                        minFrontDeviation = deviation;
                        dir = FRONT;
                    }
                }
                else if (blockXR.blockId.span > maxSpan) {
                    maxSpan = blockXR.blockId.span;
                    dir = FRONT;
                    toAdd = blockXR;
                }
            }
            else if (blockXR.blockId.endPos <= searchEndPos) {
                if (searchEndPos >= 0) {
                    int deviation = searchEndPos - blockXR.blockId.endPos;
                    if (deviation < minBackDeviation) {
                        toAdd = blockXR;
                        minBackDeviation = deviation;
                        dir = BACK;
                    }
                }
                else if (blockXR.blockId.span > maxSpan) {
                    maxSpan = blockXR.blockId.span;
                    dir = BACK;
                    toAdd = blockXR;
                }
            }
        }

        // No fitting block ends the recursion with the chain as built.
        if (toAdd == null)
            return blockXRs;

        // Each step builds a new list, leaving the caller's chain unchanged.
        List<BlockXR> blocks = new ArrayList<>(blockXRs);
        if (dir == FRONT)
            blocks.add(toAdd);
        else
            blocks.add(0, toAdd);
        blocks = orderBlocks(blocks, tuple);
        return blocks;
    }

    /**
     * Widens the group's bounds to cover the other block, keeping each time string in step with
     * its position; a block already inside leaves them unchanged.
     */
    static void extendBounds(BlockIdTupleXR tuple, BlockXR other) {
        if (tuple.blockId.startPos > other.blockId.startPos) {
            tuple.blockId.startTime = other.blockId.startTime;
            tuple.blockId.startPos = other.blockId.startPos;
        }
        if (tuple.blockId.endPos < other.blockId.endPos) {
            tuple.blockId.endTime = other.blockId.endTime;
            tuple.blockId.endPos = other.blockId.endPos;
        }
    }

}
