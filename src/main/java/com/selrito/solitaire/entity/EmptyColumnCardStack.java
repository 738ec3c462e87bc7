package com.selrito.solitaire.entity;

public class EmptyColumnCardStack extends ColumnCardStack
{
    /**
     * Private to this class; isNull() and setIsNull() use the ColumnCardStack field.
     */
    private boolean isNull = true;

}
