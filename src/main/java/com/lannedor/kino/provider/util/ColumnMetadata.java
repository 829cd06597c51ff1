package com.lannedor.kino.provider.util;

/**
 * Name, SQL type and projection index of a provider column.
 */
public interface ColumnMetadata {

    int getIndex();

    String getName();

    String getType();
}
