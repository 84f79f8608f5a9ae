/*
 * Declares an empty class in the task package, with no members.
 */
package com.zalsavan.addison.task;

public class GenerateLeaguesDisplayData {
}
