package com.selrito.solitaire.entity;

public class EmptyColumnCardStack extends ColumnCardStack
{
    /**
     * Marks the column as null through the ColumnCardStack field that isNull() reads.
     */
    public EmptyColumnCardStack() {
        setIsNull(true);
    }

}
