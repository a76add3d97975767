/*
 * Holds one response's text, line, box and lesson lists plus error, data and validation.
 */
package com.elvitra.skolschema;

import java.util.List;

class ResponseDTO {
	List<TextDTO> textList;
	List<LineDTO> lineList;
	List<BoxDTO> boxList;
	List<LessonInfoDTO> lessonInfo;
	ErrorDTO error;
	DataDTO data;
	ValidationDTO[] validation;
}
