/*
 * Turns a cache file name into a CacheFile whose flags say whether it is expired, whether it
 * matches a given school and county, and whether it is an alternate file. parse splits the name on
 * underscores, strips the Z year and dash suffixes from the number piece, then derives each flag.
 * Fields stay at their constructor defaults when a piece is missing. Unexpected failures make
 * parse return null.
 */
package com.elvitra.skolschema;

public class CacheFile {
    public int number;
    public String prefix;
    public String schoolId;
    public String county;
    public boolean parseFailed;
    public boolean isAlt;
    public boolean isExpired;
    public boolean matchesSchool;

    public CacheFile() {
        prefix = "";
        schoolId = null;
        county = null;
        parseFailed = false;
        isAlt = false;
        isExpired = false;
        matchesSchool = false;
    }

    // Name parts are separated by '_': prefix, number (optionally with Z<year>), school id, county and an optional "A" flag
    public static CacheFile parse(int version, int currentYear, String fileName, School school, String county) {
        try {
            CacheFile file = new CacheFile();

            String[] filePieces = fileName.split("_");
            // Names with fewer than two pieces come back with every field at its default.
            if (!(filePieces.length < 2)) {
                file.prefix = filePieces[0];
                // Example: "p_28-2Z2023" splits on Z into "28-2" and "2023", then on the dash,
                // leaving number 28 and year 2023.
                String[] yearPieces = filePieces[1].split("Z");
                if (yearPieces.length == 2)
                    filePieces[1] = yearPieces[0];

                String[] dashPieces = filePieces[1].split("-");
                if (dashPieces.length == 2)
                    filePieces[1] = dashPieces[0];

                try {
                    file.number = Integer.parseInt(filePieces[1]);
                }
                catch (NumberFormatException ex) {
                    // The number stays 0 and the expiry check below is skipped.
                    file.parseFailed = true;
                }

                if (!file.parseFailed) {
                    try {
                        // Without a Z year, a default year is chosen from the number. Version 27
                        // or higher, or a number of 26 or lower, expires once the year is before
                        // currentYear; otherwise one more year is allowed. Example: version 26,
                        // number 30, year 2023, currentYear 2024 gives 2024 < 2024, false, so the
                        // file is not expired.
                        int lastVerifiedYear = (yearPieces.length == 2) ? Integer.parseInt(yearPieces[1]) : (file.number >= 27 ? 2020 : 2021);
                        if (version >= 27 || file.number <= 26) {
                            if (lastVerifiedYear < currentYear)
                                file.isExpired = true;
                        }
                        else if (lastVerifiedYear + 1 < currentYear)
                            file.isExpired = true;
                    }
                    catch (NumberFormatException ex) {
                        Common.logException(ex);
                    }
                }

                if (filePieces.length >= 4) {
                    file.schoolId = filePieces[2];
                    file.county = filePieces[3];

                    // A positive school id is compared as decimal text, otherwise the guid is
                    // compared; the county comparison ignores case.
                    if (school != null && county != null) {
                        try {
                            if (school.id > 0) {
                                if (Integer.toString(school.id).equals(file.schoolId) && county.equalsIgnoreCase(file.county))
                                    file.matchesSchool = true;
                            }
                            else if (school.guid.equals(file.schoolId) && county.equalsIgnoreCase(file.county))
                                file.matchesSchool = true;
                        }
                        catch (Exception ex) {
                            Common.logException(ex);
                        }
                    }
                }

                // The alt flag needs a fifth piece that is exactly "A" and a prefix containing a
                // lowercase s.
                if (filePieces.length >= 5)
                    if (filePieces[4].equals("A") && filePieces[0].contains("s"))
                        file.isAlt = true;
            }

            return file;
        }
        catch (Exception ex) {
            Common.logException(ex);
            return null;
        }
    }
}
