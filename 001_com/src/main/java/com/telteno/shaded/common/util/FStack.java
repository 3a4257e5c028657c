package com.telteno.shaded.common.util;

import java.util.EmptyStackException;
import java.util.List;

/**
 * The user of this interface can push, pop, peek and search to a stack.
 */
public interface FStack extends List {
    /**
     * Puts an object on the top of the stack.
     */
    public Object push(Object item);


    /**
     * Takes the top object on the stack and removes it. If stack is empty,
     * the method throws exception.
     */
    public Object pop() throws EmptyStackException;


    /**
     * Gets the top object on the stack. The object is not removed
     * from the stack.
     */
    public Object peek() throws EmptyStackException;


    /**
     * Tests if the stack is empty.
     */
    public boolean empty();

    /**
     * Returns the position in the stack on which the element is located.
     * If the element is top of the stack, then returns 1. Does not take
     * into account elements, which are not in the stack. If element does
     * not occur on the stack, then method returns -1.
     */
    public int search(Object item);
}
