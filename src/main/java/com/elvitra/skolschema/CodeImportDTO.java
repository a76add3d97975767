package com.elvitra.skolschema;

/**
 * Plain data holder; nothing here validates its fields.
 */
class CodeImportDTO {
    String county;
    School school;
    String signature;
    String alias;
    int signatureMode;
    ListDataItemDTO listDataItem;
}
