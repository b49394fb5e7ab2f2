/*
 * A fixed set of content type constants, named and ordered by declaration.
 */
package com.selsavan.openlms.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum ContentType implements Serializable{
    SLIDER,BANNER,NOTICE_BOARD,H_SCROLL1,H_SCROLL2,GRID,TESTIMONIAL,COURSES
}
