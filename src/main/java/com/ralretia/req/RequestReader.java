package com.ralretia.req;

/**
 * Reads requests from the link and hands them to the request layer.
 */
public interface RequestReader {
}
