/*
 * Holds arrays of list items grouped by kind: classes, groups, teachers, rooms, students and more.
 */
package com.elvitra.skolschema;

class ListDataDTO {
    ListDataItemDTO[] classes;
    ListDataItemDTO[] groups;
    ListDataItemDTO[] resources;
    ListDataItemDTO[] teachers;
    ListDataItemDTO[] subjects;
    ListDataItemDTO[] rooms;
    ListDataItemDTO[] students;
    ListDataItemDTO[] courses;
}
