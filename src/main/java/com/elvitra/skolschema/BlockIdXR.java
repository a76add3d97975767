package com.elvitra.skolschema;

/**
 * Time span of a block, from "HH:mm" strings. startPos and endPos are minutes since midnight, e.g.
 * "08:10" gives 490. Two ids with the same start and end time are equal, so they find the same
 * entry in a map.
 */
class BlockIdXR {
    String startTime;
    String endTime;
    int startPos;
    int endPos;
    int span;

    BlockIdXR(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        startPos = toMinutes(startTime);
        endPos = toMinutes(endTime);
        span = endPos - startPos;
    }

    /**
     * An unreadable time gives 0.
     */
    static int toMinutes(String time) {
        try {
            String[] pieces = time.split(":");
            return Integer.parseInt(pieces[0].trim()) * 60 + Integer.parseInt(pieces[1].trim());
        } catch (Exception ex) {
            Common.logException(ex);
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BlockIdXR))
            return false;
        BlockIdXR other = (BlockIdXR) o;
        return String.valueOf(startTime).equals(String.valueOf(other.startTime))
                && String.valueOf(endTime).equals(String.valueOf(other.endTime));
    }

    @Override
    public int hashCode() {
        return String.valueOf(startTime).hashCode() * 31 + String.valueOf(endTime).hashCode();
    }
}
