package com.weltatix.mvx;

/**
 * Prints a PR-8V engine map: the grid it shows, as a grid report.
 */
public class PrintBlock extends PrintGrid {

  public PrintBlock(Grid grid) {
    super(grid);
  }
}
