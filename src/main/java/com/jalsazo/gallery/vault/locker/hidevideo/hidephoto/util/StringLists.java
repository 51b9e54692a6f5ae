/*
 * Hands out three fixed lists of four digit strings each. Every getter builds a fresh list, stores
 * it in its field and returns it, so a caller's changes don't carry into later calls.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import java.util.ArrayList;

public class StringLists
{
  private ArrayList<String> first;
  private ArrayList<String> second;
  private ArrayList<String> third;

  public ArrayList<String> getFirstList()
  {
    this.first = new ArrayList();
    this.first.add("5");
    this.first.add("2");
    this.first.add("6");
    this.first.add("9");
    return this.first;
  }

  public ArrayList<String> getSecondList()
  {
    this.second = new ArrayList();
    this.second.add("4");
    this.second.add("8");
    this.second.add("6");
    this.second.add("5");
    return this.second;
  }

  public ArrayList<String> getThirdList()
  {
    this.third = new ArrayList();
    this.third.add("7");
    this.third.add("5");
    this.third.add("9");
    this.third.add("2");
    return this.third;
  }
}
