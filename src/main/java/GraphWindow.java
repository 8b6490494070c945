/*
 * Plots up to 48 sample lines in its own window or in a host control, with a value axis, a time
 * axis, five toggle buttons and a cursor tooltip. The constructor binds the button icon slots and
 * calls loadConfig to copy history and read the record's format string. It then either titles and
 * shows its own window or links itself to the host control and lays out. addSamples appends one
 * column per call into a rolling buffer of at most 121 samples, grows the ranges when auto-ranging
 * is on, and repaints only the area that changed. paintExtra draws everything through timeToX and
 * valueToY; the converters put yMin/yMax back from savedYMin/savedYMax after each call, so the
 * saved pair must follow every real change to the value range.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Layout writes graphBounds, labelBounds, buttonBounds and the size fields; painting, the
 * coordinate converters and the press handlers read them as last laid out.
 */
class GraphWindow extends ResizableGraphFrame {
    /**
     * Toggle state of each button, 0 or 1: button 0 shows the grid, 1 the legend and 2 the options
     * dialog, 3 opens the web page, and while 4 is 1 addSamples stops repainting.
     */
    public int[] buttonStates;
    public Rectangle[] buttonBounds;
    public Rectangle graphBounds;
    public Rectangle labelBounds;
    public Rectangle tooltipBounds;
    public int axisLabelWidth;
    public int labelHeight;

    /**
     * Per line and per sample index, [0] holds the value and [1] the time; addSamples keeps at
     * most 121 samples per line.
     */
    public double[][][] samples;

    /**
     * Set to 1 once addSamples first drops the oldest sample; loadConfig sets it back to 0.
     */
    public int shifted;

    public String[] labels;
    public int labelIndex;
    /**
     * 0 hides a line, -1 draws it in the palette colour given by defaultColors, and any positive n
     * draws it in palette colour n - 1.
     */
    public int[] traceEnabled;

    /**
     * Palette index per line, used when traceEnabled is -1; loadConfig resets every entry to -1.
     */
    public int[] defaultColors;
    public int lineCounter;
    public int traceCount;
    /**
     * Number of steps on the value axis, set to 50 by onLayoutChanged; every fifth step gets a
     * grid line, a long tick and a label.
     */
    public int gridDivisions;
    public int halfFontUnit;
    public int fontUnit;
    /**
     * In 't' format, the chartData.elapsed value stamped as the time of every new sample.
     */
    public long currentTime;

    /**
     * Record format string: char 0 picks the x axis kind ('t', 'd' or plain numbers), char 2 'n'
     * hides the button row, char 3 '0' and char 4 '0' turn off y and x auto-ranging, char 5 '1'
     * shows the critical line, and char 6 '1' makes the next loadConfig discard the history.
     */
    public String format;

    public double xMax;
    public double xMin;

    /**
     * Press position for the tooltip; x == 0 means no tooltip is drawn.
     */
    Point cursor;

    /**
     * When 1, the next addSamples repaints the whole component and clears this back to 0.
     */
    public int repaintAllPending;
    /**
     * Icon slot numbers per button for the off and on states, turned into image indexes through
     * chartData.groupSlots.
     */
    public int[] buttonIconOff;
    public int[] buttonIconOn;
    /**
     * Built by onLayoutChanged from the client height; null until the first layout.
     */
    public Font font = null;

  /**
   * Resets per-configuration state from a record: it copies chartData history, recomputes the data
   * range, reads the axis ranges and format flags, picks the plot mode and clears the line
   * selection.
   */
  public void loadConfig(GroupController group, ParamRecord record) {
    shifted = 0;
    repaintAllPending = 0;
    dataRangeSet = false;
    // format still holds the previous record's string here; on the constructor's first call it is
    // null, so the history is kept.
    if (format != null && format.length() >= 7 && format.charAt(6) == '1') {
      chartData.sampleCount = 0;
    }
    sampleCount = chartData.sampleCount;
    // dataMin/dataMax are taken over all 48 lines whether enabled or not; in rate mode they are
    // the slopes (value change over time change) between neighbouring samples of a line.
    for (int k = 0; k < sampleCount; k++) {
      for (int series = 0; series < 48; series++) {
        samples[series][k][0] = chartData.history[series][k][0];
        samples[series][k][1] = chartData.history[series][k][1];
        // For value mode 1 the min/max are tracked over rates between consecutive samples rather than
        // raw values; the first sample of each line has no predecessor and is skipped.
        if (record.valueMode == 1) {
          if (k > 0) {
            double slope =
                    (samples[series][k][0] - samples[series][k - 1][0])
                            / (samples[series][k][1] - samples[series][k - 1][1]);
            if (!dataRangeSet) {
              dataMin = dataMax = slope;
              dataRangeSet = true;
            } else {
              if (slope > dataMax) {
                dataMax = slope;
              }
              if (slope < dataMin) {
                dataMin = slope;
              }
            }
          }
        } else {
          double value = samples[series][k][0];
          if (!dataRangeSet) {
            dataMin = dataMax = value;
            dataRangeSet = true;
          } else {
            if (value > dataMax) {
              dataMax = value;
            }
            if (value < dataMin) {
              dataMin = value;
            }
          }
        }
      }
    }
    graphIndex = (int) record.slot;
    // The record's minValue lands in yMax and maxValue in yMin; the swap below puts the larger
    // value at the top either way.
    yMax = record.minValue;
    yMin = record.maxValue;
    criticalValue = record.criticalValue;
    // The value range is normalised so yMax is the top and yMin the bottom, whichever order
    // the record gives them in.
    if (yMin > yMax) {
      double swap = yMin;
      yMin = yMax;
      yMax = swap;
    }
    xMax = record.xMax;
    xMin = record.xMin;
    if (xMin > xMax) {
      double swap = xMin;
      xMin = xMax;
      xMax = swap;
    }

    format = record.format;
    // In 't' format the configured x span is kept but moved to start at chartData.oldestTime; e.g.
    // xMin 0, xMax 60 and oldestTime 1000 give 1000..1060.
    if (format.charAt(0) == 't') {
      double span = xMax - xMin;
      xMin = chartData.oldestTime;
      currentTime = chartData.elapsed;
      xMax = xMin + span;
      pollInterval = chartData.pointCount;
    }
    // Exactly one of the three mode flags ends up 1. Rate mode also copies the normalised range
    // into rateYMin/rateYMax, which grow separately from yMin/yMax from then on.
    percentMode = rateMode = absoluteMode = 0;
    // valueMode selects the plot kind: 1 plots rates, 2 plots percent, 0 and any other value plot raw
    // lines.
    switch (record.valueMode) {
      case 0:
        absoluteMode = 1;
        break;
      case 1:
        rateMode = 1;
        rateYMin = yMin;
        rateYMax = yMax;
        break;
      case 2:
        percentMode = 1;
        break;
      default:
        absoluteMode = 1;
        break;
    }

    // Auto-ranging defaults on; a format too short to reach a flag character keeps the default.
    autoRangeY = 1;
    autoRangeX = 1;
    showCriticalLine = 0;

    if (format.length() >= 4 && format.charAt(3) == '0') {
      autoRangeY = 0;
    }
    if (format.length() >= 5 && format.charAt(4) == '0') {
      autoRangeX = 0;
    }
    if (format.length() >= 6 && format.charAt(5) == '1') {
      showCriticalLine = 1;
    }

    // savedYMin/savedYMax become the reference range that the coordinate converters restore after
    // each call.
    recenterCount = 0;
    activeIndex = 0;
    savedYMin = yMin;
    savedYMax = yMax;
    lineCounter = 0;
    // Every line starts hidden with no default colour.
    for (int j = 0; j < 48; j++) {
      traceEnabled[j] = 0;
      defaultColors[j] = -1;
    }
    statusText = record.name;
    caption = record.description;
    unitLabel = record.unit;
    hostControlId = record.hostControlId;
    legendControlId = record.legendControlId;
  }

  /**
   * Registers itself in chartData.lineWindows at the record's slot, allocates the buffers, binds
   * the icon slots and loads the record. loadConfig has to come before the hostControlId test and
   * before onLayoutChanged, which reads format.
   */
  public GraphWindow(ClientWindow clientWindow, GroupController group, String panelId,
      ParamRecord record) {
    super(clientWindow, group, panelId);

    graphIndex = (int) record.slot;
    chartData.lineWindows[graphIndex] = this;
    buttonStates = new int[5];
    buttonBounds = new Rectangle[5];
    // 49 lines by 122 sample slots by (value, time).
    samples = new double[49][122][2];
    labels = new String[48];
    traceEnabled = new int[48];
    defaultColors = new int[48];
    mode = "TLN";
    cursor = new Point(0, 0);
    graphBounds = new Rectangle(0, 0, 0, 0);
    labelBounds = new Rectangle(0, 0, 0, 0);
    tooltipBounds = new Rectangle(0, 0, 0, 0);
    for (int j = 0; j < 5; j++) {
      buttonBounds[j] = new Rectangle(0, 0, 0, 0);
    }

    popupWindow = null;
    optionsDialog = null;

    // Only a standalone window gets a frame icon, from image slot 1 when that slot is bound (not
    // -1).
    if (record.hostControlId == 0) {
      chartData.bindGroup("BMP_BTLINE", 1, graphIndex + 200);
      int iconIndex = chartData.groupSlots[1];
      if (iconIndex != -1) {
        devwin appWindow = owner.appWindow;
        setIconImage(appWindow.images[iconIndex]);
      }
    }

    // Slots 4 to 13 hold the off/on icon pairs that buttonIconOff and buttonIconOn refer to, each
    // bound under graphIndex + 200.
    chartData.bindGroup("BMP_OP0", 4, graphIndex + 200);
    chartData.bindGroup("BMP_OP1", 5, graphIndex + 200);
    chartData.bindGroup("BMP_SS0", 6, graphIndex + 200);
    chartData.bindGroup("BMP_SS1", 7, graphIndex + 200);
    chartData.bindGroup("BMP_LG0", 8, graphIndex + 200);
    chartData.bindGroup("BMP_LG1", 9, graphIndex + 200);
    chartData.bindGroup("BMP_HL0", 10, graphIndex + 200);
    chartData.bindGroup("BMP_HL1", 11, graphIndex + 200);
    chartData.bindGroup("BMP_QT0", 12, graphIndex + 200);
    chartData.bindGroup("BMP_QT1", 13, graphIndex + 200);

    buttonIconOff = new int[5];
    buttonIconOn = new int[5];

    // Button 0 uses slots 6/7, button 1 8/9, button 2 4/5, button 3 10/11 and button 4 12/13.
    buttonIconOff[0] = 6;
    buttonIconOn[0] = 7;

    buttonIconOff[1] = 8;
    buttonIconOn[1] = 9;

    buttonIconOff[2] = 4;
    buttonIconOn[2] = 5;

    buttonIconOff[3] = 10;
    buttonIconOn[3] = 11;

    buttonIconOff[4] = 12;
    buttonIconOn[4] = 13;

    buttonStates[0] = 0;
    buttonStates[1] = 0;
    buttonStates[2] = 0;
    buttonStates[3] = 0;
    buttonStates[4] = 0;

    loadConfig(group, record);

    // A host control id of 0 shows a standalone window; otherwise drawing goes to an existing
    // control looked up by that id, which is linked back to this object.
    if (hostControlId == 0) {
      focusComponent = this;
      setTitle(caption);
      showGraph(panelId);
    } else {
      customInsets = new Insets(0, 0, 0, 0);

      int index = owner.findControlIndex(hostControlId);
      focusComponent = owner.getComponentAt(index);
      // The host is linked back according to its type; any other kind of control is left unlinked.
      if (focusComponent instanceof GraphLabel) {
        ((GraphLabel) focusComponent).owner = this;
      } else if(focusComponent instanceof KeyButton) {
        ((KeyButton) focusComponent).dialog = this;
      }
      onLayoutChanged();
      focusComponent.repaint();
    }

    // A configured legend control gets its legend here, and button 1 then neither creates nor
    // removes it.
    if (legendControlId != 0) {
      popupWindow = new ValueWindow("LINES LEGEND", this);
    }
  }


  /**
   * Maps a pixel column to an x value linearly across graphBounds; e.g. graphBounds.x 50, width
   * 200, xMin 0, xMax 100 and x 150 give 50.
   */
  public double xToTime(int x) {
    double offset = x - graphBounds.x;
    double span = xMax - xMin;
    span = xMin + span * offset / graphBounds.width;
    return span;
  }

  /**
   * Inverse of valueToY, from a pixel row to a value, with the top edge at yMax and the bottom
   * edge at yMin. In percent mode the result is a percentage. E.g. graphBounds.y 20, height 100,
   * range 0..50 and y 45 give 50 - 12.5 = 37.5.
   */
  public double yToValue(int y) {
    // switch to the percent or rate range for the conversion, then restore the saved range
    if (percentMode != 0) {
      // The percent and rate axes replace yMin/yMax only for this conversion; the saved range
      // is put back from savedYMin/savedYMax before returning, so callers always see the stored
      // range.
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0) {
      yMin = rateYMin;
      yMax = rateYMax;
    }

    double offset = y - graphBounds.y;
    double delta = (yMax - yMin) * offset / graphBounds.height;
    double value = yMax - delta;

    yMin = savedYMin;
    yMax = savedYMax;

    return value;
  }
  /**
   * Inverse of xToTime, with the int cast truncating toward zero; e.g. xMin 0, xMax 100,
   * graphBounds.x 50, width 200 and time 25 give 100.
   */
  public int timeToX(double time) {
    double offset = time - xMin;
    double span = xMax - xMin;
    return (int) (graphBounds.x + (graphBounds.width * offset / span));
  }
  /**
   * Maps a value to a pixel row with yMax at graphBounds.y and yMin at the bottom edge. Percent
   * mode first rescales against the saved range: range 0..200 and value 50 give 25 %, which on a
   * plot at y 20 with height 100 lands on row 20 + 100 - 25 = 95.
   */
  public int valueToY(double value) {

    if (percentMode != 0) {
      value = (value - savedYMin) * 100.0 / (savedYMax - savedYMin);
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0) {
      yMin = rateYMin;
      yMax = rateYMax;
    }
    double offset = (value - yMin);
    int y =
        (int)
            (graphBounds.y + graphBounds.height - graphBounds.height * offset / (yMax - yMin));

    yMin = savedYMin;
    yMax = savedYMax;
    return y;
  }

  /**
   * The extra pixel takes in the border lines drawn at x + width and y + height.
   */
  public void repaintGraph() {
    focusComponent.repaint(graphBounds.x, graphBounds.y, graphBounds.width + 1,
        graphBounds.height + 1);
  }

  /**
   * Stores one sample for each of the 48 lines (values and times are indexed by line) and updates
   * the ranges for enabled lines. It then repaints the smallest area that covers the change:
   * flags[2] means everything, flags[3] that the x range moved, flags[4] that the y range moved,
   * and otherwise only the strip between the last two samples.
   */
  public void addSamples(double[] values, double[] times) {

    // strip ends up holding the corners of the column between the last two samples of the last
    // enabled line processed.
    Point[] strip = new Point[4];
    for (int k = 0; k < 4; k++) {
      strip[k] = new Point(0, 0);
    }
    int[] flags = new int[5];

    // In 't' format the times argument is overwritten with chartData.elapsed for every line.
    if (format.charAt(0) == 't') {
      currentTime = chartData.elapsed;
    }

    sampleCount++;

    // buffer full: drop the oldest sample of every line
    if (sampleCount == 122) {
      shifted = 1;
      for (int i = 0; i < 48; i++) {
        // Slots 1..120 move down to 0..119, so after the shift the new sample goes into slot 120
        // and at most 121 samples are kept.
        for (int j = 0; j <= 119; j++) {
          samples[i][j][0] = samples[i][j + 1][0];
          samples[i][j][1] = samples[i][j + 1][1];
        }
      }
      sampleCount = 121;
    }
    // lastIndex equals the new sample's index, so lastIndex - 1 is the previous sample.
    int lastIndex = sampleCount - 1;

    if (repaintAllPending == 1) {
      repaintAllPending = 0;
      flags[2] = 1;
    }
    for (int k = 0; k < 48; k++) {
      if (format.charAt(0) == 't') {
        times[k] = currentTime;
      }
      // Every line is stored even when hidden, so enabling it later shows its whole buffer.
      samples[k][sampleCount - 1][0] = values[k];
      samples[k][sampleCount - 1][1] = times[k];

      if (traceEnabled[k] != 0) {

        if (rateMode != 0) {
          // A rate needs two samples; e.g. values 10 then 30 at times 2 and 6 give (30 - 10) / (6
          // - 2) = 5.
          if (sampleCount >= 2) {
            double slope = (values[k] - samples[k][lastIndex - 1][0])
                / (times[k] - samples[k][lastIndex - 1][1]);
            if (!dataRangeSet) {
              dataMin = dataMax = slope;
              dataRangeSet = true;
            } else {
              if (slope > dataMax) {
                dataMax = slope;
              }
              if (slope < dataMin) {
                dataMin = slope;
              }
            }
            // Above the top, the range becomes dataMax plus a tenth of the old span. Below the
            // bottom, it becomes dataMin minus a tenth of the span, using the already grown top.
            // When the data sit within 1 % of the span above the bottom, the top shrinks to bottom
            // plus a tenth. E.g. 0..100 with dataMax 120 gives top 130, and 0..1000 with dataMax 5
            // gives top 100.
            if (autoRangeY != 0) {
              if (dataMax > rateYMax) {
                rateYMax = dataMax + (rateYMax - rateYMin) / 10.0;
                flags[2] = 1;
              }
              if (dataMin < rateYMin) {
                rateYMin = dataMin
                    - (rateYMax - rateYMin) / 10.0;
                flags[2] = 1;
              }
              if (dataMax > rateYMin) {
                if (dataMax - rateYMin < (rateYMax - rateYMin) / 100.0) {
                  rateYMax = rateYMin + (rateYMax - rateYMin) / 10.0;
                  flags[2] = 1;
                }
              }
            }
          }

        } else {

          // dataMin/dataMax are the extremes seen since the last loadConfig, pooled over all
          // enabled lines; dropping old samples does not lower them.
          if (!dataRangeSet) {
            dataMin = dataMax = values[k];
            dataRangeSet = true;
          } else {
            if (values[k] > dataMax) {
              dataMax = values[k];
            }
            if (values[k] < dataMin) {
              dataMin = values[k];
            }
          }

          if (autoRangeY != 0) {
            // Same headroom rule for the value range; savedYMax/savedYMin are updated too so the
            // grown range survives the restore done after each conversion.
            if (dataMax > yMax) {
              yMax = dataMax + (yMax - yMin) / 10.0;
              savedYMax = yMax;
              flags[4] = 1;
            }
            if (dataMin < yMin) {
              yMin = dataMin - (yMax - yMin) / 10.0;
              savedYMin = yMin;
              flags[4] = 1;
            }
            if (dataMax > yMin) {
              if (dataMax - yMin < (yMax - yMin) / 100.0) {
                savedYMax = yMin + (yMax - yMin) / 10.0;
                yMax = savedYMax;
                flags[4] = 1;
              }
            }
          }
        }

        // Out-of-window times move the x range only when autoRangeX is set; 't' slides the window to
        // end at the new time, 'd' shifts it just enough to include the time, and other modes
        // recentre it with a span that widens by a further tenth each time it happens.
        if ((times[k] > xMax || times[k] < xMin) && autoRangeX != 0) {
          if (format.charAt(0) == 't') {
            double span = xMax - xMin;
            xMax = times[k];
            xMin = xMax - span;
          } else if (format.charAt(0) == 'd') {
            // E.g. window 0..100 with time 130 becomes 30..130, and with time -20 becomes -20..80.
            if (times[k] > xMax) {
              xMin += times[k] - xMax;
              xMax = times[k];
            }
            if (times[k] < xMin) {
              xMax = xMax
                  - (xMin - times[k]);
              xMin = times[k];
            }

          } else {
            // recenterCount starts at 0 from loadConfig, so the first recentre keeps the span;
            // spans then run 100, 110, 132.
            double span = xMax - xMin;
            span = span + recenterCount * span / 10.0;
            recenterCount = recenterCount + 1 ;
            xMin = times[k] - span / 2.0;
            xMax = xMin + span;
          }
          flags[3] = 1;
        }

        // The strip reaches one pixel past both sample columns and covers the full plot height
        // plus the bottom border, whichever way the columns are ordered.
        if (sampleCount > 1) {

          int newX = timeToX(samples[k][sampleCount - 1][1]);
          int oldX = timeToX(samples[k][sampleCount - 2][1]);

          if (newX > oldX) {
            strip[0].x = oldX - 1;
            strip[0].y = graphBounds.y;
            strip[1].x = newX + 1;
            strip[1].y = graphBounds.y;
            strip[2].x = newX + 1;
            strip[2].y = graphBounds.y + graphBounds.height + 1;
            strip[3].x = oldX - 1;
            strip[3].y = graphBounds.y + graphBounds.height + 1;
          } else {
            strip[0].x = newX - 1;
            strip[0].y = graphBounds.y;
            strip[1].x = oldX + 1;
            strip[1].y = graphBounds.y;
            strip[2].x = oldX + 1;
            strip[2].y = graphBounds.y + graphBounds.height + 1;
            strip[3].x = newX - 1;
            strip[3].y = graphBounds.y + graphBounds.height + 1;
          }
          flags[0] = 1;
        }
      }
    }

    // With button 4 on, samples and ranges still update but nothing is repainted and the legend
    // level is not advanced.
    if (buttonStates[4] == 1) {
      return;
    }

    // The branches run from the widest area to the narrowest, so a single repaint request covers
    // the largest change flagged.
    if (flags[2] != 0) {
      focusComponent.repaint();
    } else if (flags[1] != 0) {
      focusComponent
          .repaint(graphBounds.x, graphBounds.y, graphBounds.width, graphBounds.height);
    } else if (flags[3] != 0) {
      // Besides the plot, this repaints the tick and label band below it, from the left edge of
      // the value labels to half a button past the right edge and two label heights deep.
      focusComponent.repaint(graphBounds.x - 1, graphBounds.y, graphBounds.width + 2,
          graphBounds.height + 1);
      int left = (int) (graphBounds.x - 1 - buttonSize * 0.2 - axisLabelWidth);
      int top = (int) (graphBounds.y + graphBounds.height + 1 + buttonSize * 0.2);
      int areaWidth = (int) (graphBounds.x + graphBounds.width + 0.5 * buttonSize - left);
      int areaHeight = (int) (graphBounds.y + graphBounds.height + 1 + buttonSize * 0.2 + 2 * labelHeight - top);
      focusComponent.repaint(left, top, areaWidth, areaHeight);
    } else if (flags[4] != 0) {
      // A y range change repaints the plot and the whole band left of the value ticks, where the
      // value labels sit.
      focusComponent.repaint(graphBounds.x, graphBounds.y, graphBounds.width + 1,
          graphBounds.height + 1);
      focusComponent.repaint(0, 0, (int) (graphBounds.x - 1 - buttonSize * 0.2),
          lineClientHeight);
    } else {
      focusComponent.repaint(strip[0].x, strip[0].y, strip[2].x - strip[0].x, strip[2].y - strip[0].y);
    }

    if (popupWindow != null) {
      // Passes the legend window the index of the newest sample.
      popupWindow.setLevel(sampleCount - 1);
    }
  }

  /**
   * Derives all sizes from focusComponent's size: the client area, buttonSize, the font, the plot
   * and label rectangles and, unless format char 2 is 'n', the five button rectangles. paintExtra
   * and onPressAt read these as last computed.
   */
  @Override
  public void onLayoutChanged() {
    Dimension dimension = focusComponent.size();
    Insets insets = insets();

    clientWidth = dimension.width - insets.left - insets.right;
    lineClientHeight = dimension.height - insets.top - insets.bottom;

    // Most layout sizes derive from buttonSize, about an eighth of the client height; a 400-pixel
    // height gives buttonSize 48.
    buttonSize = (int) (lineClientHeight * 0.121);

    gridDivisions = 50;
    // fontUnit is a fiftieth of the client height; e.g. 400 pixels give 8, halfFontUnit 5 and a
    // 9-point font.
    fontUnit = lineClientHeight / 50;
    halfFontUnit = fontUnit / 2 + 1;
    String sample;
    // The width of a sample label sets the left margin for the value axis; percent labels are
    // integers, so a shorter sample is measured.
    if (percentMode != 0) {
      sample = "AAAAXXX";
    } else {
      sample = "-AAA.AAA MXX";
    }
    font = new Font("Helvetica", Font.BOLD, fontUnit + 1);
    int textWidth = focusComponent.getFontMetrics(font).stringWidth(sample);
    int textHeight = focusComponent.getFontMetrics(font).getHeight();
    axisLabelWidth = (int) (textWidth - 1 - buttonSize * 0.2);
    labelHeight = textHeight;
    // With 'n' there is no button row and the plot takes the height less 1.4 buttons; otherwise it
    // takes the height less 2.5 buttons. With 400 pixels and buttonSize 48 that gives 332 or 280,
    // starting 24 pixels down before insetY.
    if (format.length() >= 3 && format.charAt(2) == 'n') {

      labelBounds.reshape(textWidth, (int) (0.5 * buttonSize), (int) (clientWidth - 0.5 * buttonSize - textWidth),
          (int) (lineClientHeight - 1.4 * buttonSize));
      graphBounds.reshape(insetX(textWidth), insetY((int) (0.5 * buttonSize)),
          (int) (clientWidth - 0.5 * buttonSize - textWidth),
          (int) ((lineClientHeight - 1.4 * buttonSize)));

    } else {

      labelBounds.reshape(textWidth, (int) (0.5 * buttonSize), (int) (clientWidth - 0.5 * buttonSize - textWidth),
          (int) (lineClientHeight - 2 * buttonSize - 0.5 * buttonSize));
      graphBounds.reshape(insetX(textWidth), insetY((int) (0.5 * buttonSize)),
          (int) (clientWidth - 0.5 * buttonSize - textWidth),
          (int) (lineClientHeight - 2 * buttonSize - 0.5 * buttonSize));

      int i = 0;

      while (i < 5) {
        // Buttons are laid right to left, each buttonSize wide and spaced one and a half buttonSize apart.
        int buttonX = (int) (graphBounds.x + graphBounds.width - i * (buttonSize * 1.5) - buttonSize);
        int buttonWidth = buttonSize;
        // buttonSize / 3 + buttonSize / 3 - buttonSize * 2 / 3 is 0 or -1 with integer division,
        // so the row's top sits about halfway down the space below the plot; e.g. plot bottom 304,
        // height 400 and zero insets give top 352 and button height 32.
        int buttonY = graphBounds.y + graphBounds.height + (lineClientHeight + insets.top - (graphBounds.y + graphBounds.height)) / 2 + buttonSize / 3 + buttonSize / 3 - buttonSize * 2 / 3;
        int buttonHeight = buttonSize * 2 / 3;
        buttonBounds[i].reshape(buttonX, buttonY, buttonWidth, buttonHeight);
        i++;
      }
    }
  }

  /**
   * Full-component paints go straight to paintExtra.
   */
  @Override
  public void paint(Graphics graphics) {
      paintExtra(graphics);
  }

  /**
   * Draws the chart in a fixed order: background, optional grid, critical line, traces, label
   * frame, value axis, time axis, buttons, tooltip and outer border. yMin/yMax carry the percent
   * or rate range during the paint and are set back from the saved pair at the end.
   */
  @Override
  public void paintExtra(Graphics graphics) {
    int[] iconIndices = new int[5];
    Rectangle rectangle = new Rectangle(0, 0);
    Point point = new Point(0, 0);
    Point iconPos = new Point(0, 0);
    Point from = new Point(0, 0);
    Point to = new Point(0, 0);
    Color[] colors = new Color[48];
    Vector drawnSegments = new Vector(122, 48);
    Color grayColor1 = Color.gray;

    Color darkGrayColor = Color.darkGray;
    Color snowWhiteColor = Color.white;
    Color darkGreenColor = new Color(0, 128, 0);
    Color ultraRedColor = new Color(255, 0, 0);
    Color grayColor = Color.gray;
    Color brightBlueColor = new Color(0, 0, 255);
    Color brightYellowColor = new Color(255, 255, 0);
    Color brightGreenColor = new Color(0, 255, 0);
    Color brightPurpleColor = new Color(255, 0, 255);
    Color brightCyanColor = new Color(0, 255, 255);
    Color brightOrangeColor = new Color(255, 153, 0);
    colors[0] = ultraRedColor;
    colors[1] = brightBlueColor;
    colors[2] = darkGrayColor;
    colors[3] = snowWhiteColor;
    colors[4] = brightGreenColor;
    colors[5] = brightYellowColor;
    colors[6] = darkGreenColor;
    colors[7] = brightPurpleColor;
    colors[8] = brightCyanColor;
    colors[9] = brightOrangeColor;
    // Ten base colours repeat, so palette entry 10 equals entry 0, entry 11 equals entry 1, and so
    // on.
    for (int k = 10; k < 48; k++) {
      colors[k] = colors[k - 10];
    }
    rectangle.reshape(0, 0, clientWidth, lineClientHeight);

    graphics.setColor(devwin.panelColor);
     devwin.fillGradient((Graphics2D) graphics, devwin.panelColor, insetX(rectangle.x),insetY(rectangle.y),
             rectangle.width,
             rectangle.height, true);

    graphics.setFont(font);

    if (percentMode != 0) {
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0) {
      yMin = rateYMin;
      yMax = rateYMax;
    }

    if (buttonStates[0] != 0) {
      drawGrid(graphics, darkGreenColor);
    }

    if (showCriticalLine != 0) {
      graphics.setColor(snowWhiteColor);
      // In percent mode valueToY turns the critical value into a percentage first.
      from.y = to.y = valueToY(criticalValue);
      from.x = graphBounds.x;
      to.x = graphBounds.x + graphBounds.width;
      graphics.drawLine(from.x, from.y, to.x, to.y);
    }

    int fromY = 0;
    int toY = 0;

    for (int i = 0; i < 48; i++) {
      if (traceEnabled[i] != 0) {

        // Each pass draws the segment from sample j - 1 to sample j.
        for (int j = 1; j < sampleCount; j++) {

          int fromX = timeToX(samples[i][j - 1][1]);
          int toX = timeToX(samples[i][j][1]);
          // In rate mode each point is the slope into that sample; the first segment has no
          // earlier slope and is drawn flat at the first one.
          if (rateMode == 0) {
            fromY = valueToY(samples[i][j - 1][0]);
            toY = valueToY(samples[i][j][0]);
          } else {
            if (j > 1) {
              fromY = valueToY((samples[i][j - 1][0] - samples[i][j - 2][0]) /
                              (samples[i][j - 1][1] - samples[i][j - 2][1]));
              toY = valueToY((samples[i][j][0] - samples[i][j - 1][0]) /
                              (samples[i][j][1] - samples[i][j - 1][1]));
            } else {
              toY = valueToY((samples[i][j][0] - samples[i][j - 1][0]) /
                              (samples[i][j][1] - samples[i][j - 1][1]));
              fromY = toY;
            }
          }

          from.x = fromX;
          from.y = fromY;
          to.x = toX;
          to.y = toY;

          // Skipped when both ends are outside the plot, where a point on the left or right edge
          // counts as outside. Otherwise each end that is outside is pulled onto the border along
          // the segment while the other end stays fixed.
          if ((to.x <= graphBounds.x || to.x >= graphBounds.x + graphBounds.width ||
              to.y > graphBounds.y + graphBounds.height || to.y < graphBounds.y)&&
                  (from.x <= graphBounds.x || from.x >= graphBounds.x + graphBounds.width ||
                          from.y > graphBounds.y + graphBounds.height || from.y < graphBounds.y)) {
            continue;
          }
          if (!graphBounds.inside(to.x, to.y)) {
            clipSegment(graphBounds, from, to);
          }
          if (!graphBounds.inside(from.x, from.y)) {
            clipSegment(graphBounds, to, from);
          }

          // -1 takes the colour from defaultColors; a positive value n takes palette entry n - 1.
          if (traceEnabled[i] == -1) {
            graphics.setColor(colors[defaultColors[i]]);
          } else {
            graphics.setColor(colors[traceEnabled[i] - 1]);
          }

          // lift a segment that coincides with an already drawn one so both stay visible
          int overlaps = 0;
          // IntRect's four fields store from.x, from.y, to.x, to.y. Each exact match lifts the
          // segment one pixel, and later entries are compared with the lifted position, so a third
          // identical segment is drawn two pixels up. The scan stops after two lifts.
          for (int k = 0; k < drawnSegments.size(); k++) {
            IntRect intRect = (IntRect) drawnSegments.elementAt(k);

            if (intRect.xPos == from.x && intRect.yPos == from.y &&
                    intRect.width == to.x && intRect.height == to.y) {
              --from.y;
              --to.y;
              if(++overlaps>=2)
                break;
            }
          }

          drawnSegments.add(new IntRect(from.x, from.y, to.x,
                  to.y));

          graphics.drawLine(from.x, from.y, to.x, to.y);
        }
      }
    }

    drawFrame(graphics, labelBounds);
    // The valueToY calls above put the saved range back, so the percent or rate range is applied
    // again for the value labels.
    if (percentMode != 0) {
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0) {
      yMin = rateYMin;
      yMax = rateYMax;
    }
    // gridDivisions divides the y axis into 50 steps; every fifth gets a long tick and a value label,
    // counted down from the top.
    for (int l = 0; l <= gridDivisions; l++) {
      to.x = graphBounds.x - 1;
      from.y = graphBounds.y + graphBounds.height * l / gridDivisions;
      to.y = from.y;
      if (l % 5 == 0) {
        from.x = (int) (graphBounds.x - 1 - buttonSize * 0.2);
        // E.g. range 0..100 with l = 10 gives the label 80.
        double step = (gridDivisions - l) * (yMax - yMin) / gridDivisions;
        labelText = formatValue(yMin + step);
        double textWidth = graphics.getFontMetrics().stringWidth(labelText);
        double textHeight = graphics.getFontMetrics().getHeight();

        int textX = from.x - (int) textWidth;

        graphics.setColor(Color.black);

        // The label is right-aligned to the start of the long tick, and the baseline at from.y +
        // textHeight / 2 roughly centres it on the tick.
        graphics.drawString(labelText, textX, (int) (from.y - textHeight / 2.0 + textHeight));

        // Above the top tick go the unit, with " %" or " /sec" added by mode, and the caption
        // centred over the plot.
        if (l == 0) {
          labelText = unitLabel;
          int labelY = from.y - (int) (textHeight * 1.5) - 1;
          if (percentMode != 0) {
            labelText = labelText + " %";
          }
          if (rateMode != 0) {
            labelText = labelText + " /sec";
          }
          graphics.drawString(labelText, textX, labelY + (int) textHeight);
          labelText = caption;
          rectangle.y = labelY;
          rectangle.height = (int) textHeight;

          textWidth = graphics.getFontMetrics().stringWidth(labelText);
          rectangle.x = graphBounds.x + graphBounds.width / 2 - (int) textWidth / 2 - 2;
          rectangle.width = (int) (textWidth + 4.0);

          graphics.drawString(labelText, (int) (graphBounds.x + graphBounds.width / 2 - textWidth / 2.0),
              labelY + (int) textHeight);

        }

      } else {
        from.x = (int) (graphBounds.x - 1 - buttonSize * 0.1);
        to.x = graphBounds.x - 1;
      }

      graphics.setColor(darkGreenColor);
      graphics.drawLine(from.x, from.y, to.x, to.y);
    }

    int lastRight = 0;
    // 121 tick positions span the plot at the same columns drawGrid uses; every fifth tick is long
    // and every tenth carries a label, so there are at most 13 labels.
    for (int k = 0; k <= 120; k++) {
      to.y = graphBounds.y + graphBounds.height + 1;
      from.x = graphBounds.x + graphBounds.width * k / 120;
      to.x = from.x;

      double time = xToTime(from.x);
      String[] timeText = new String[1];
      String[] dateText = new String[1];

      if (k % 5 == 0) {
        from.y = (int) (graphBounds.y + graphBounds.height + 1 + buttonSize * 0.2);

        if (k % 10 == 0) {
          if (format.charAt(0) == 't') {
            int[] parts = chartData.splitTime((long) time);
            labelText = parts[2] + ":" + parts[1] + ":" + parts[0];
          } else if (format.charAt(0) == 'd') {
            labelText = chartData.formatTimestamp(timeText, dateText, (long) time);
          } else {
            labelText = formatValue(time);
          }

          double textWidth = graphics.getFontMetrics().stringWidth(labelText);
          double textHeight = graphics.getFontMetrics().getHeight();

          int textX = (from.x - (int) (textWidth / 2.0));
          // A label is drawn only if it starts at least 4 pixels right of where the last drawn
          // label ended, so crowded labels drop out from left to right; the last label is moved 2
          // pixels left.
          if (textX >= lastRight + 4) {
            if (k == 120) {
              textX -= 2;
            }
            graphics.setColor(Color.black);
            graphics.drawString(labelText, textX, (int) (from.y + textHeight));
            lastRight = (int) (textX + textWidth);
            // 'd' format adds the date text from formatTimestamp on a second row.
            if (format.charAt(0) == 'd') {
              graphics.drawString(dateText[0], textX-8, (int) (from.y + textHeight + textHeight));
            }
          }

          // Under the first label goes a legend for the axis: "h:mm:ss" for 't', otherwise the
          // format string itself.
          if (k == 0 && format.charAt(0) != 'd') {
            if (format.charAt(0) == 't') {
              labelText = "h:mm:ss";
            } else {
              labelText = format;
            }
            graphics.drawString(labelText, textX, (int) (from.y + 2.0 * textHeight));

          }

        }

      } else {
        from.y = (int) (graphBounds.y + graphBounds.height + 1 + buttonSize * 0.1);
        to.y = graphBounds.y + graphBounds.height + 1;

      }

      graphics.setColor(darkGreenColor);
      graphics.drawLine(from.x, from.y, to.x, to.y);
    }
    // Each button's icon comes from its on or off slot; a slot mapped to -1 has no image and
    // nothing is drawn.
    if (format.length() < 3 || format.charAt(2) != 'n') {

      for (int j = 0; j < 5; j++) {
        if (buttonStates[j] == 1) {
          iconIndices[j] = buttonIconOn[j];
        } else {
          iconIndices[j] = buttonIconOff[j];
        }
        iconPos.x = buttonBounds[j].x;
        iconPos.y = buttonBounds[j].y;

        int imageIndex = chartData.groupSlots[iconIndices[j]];
        if (imageIndex != -1) {
          devwin appWindow = owner.appWindow;
          graphics.drawImage(appWindow.images[imageIndex], buttonBounds[j].x, buttonBounds[j].y,
                             buttonBounds[j].width, buttonBounds[j].height, focusComponent);
        }
      }
    }

    // cursor.x is 0 unless a press inside the plot is being held, and then there is no tooltip.
    if (cursor.x != 0) {
      drawTooltip(graphics);
    }

    // The saved range is restored before the outer border is drawn.
    yMin = savedYMin;
    yMax = savedYMax;
    graphics.setColor(Color.black);
    rectangle.reshape(0, 0, clientWidth - 1, lineClientHeight - 1);
    graphics.drawRect(insetX(rectangle.x), insetY(rectangle.y), rectangle.width,
        rectangle.height);
  }

  /**
   * Ends a press: it clears the tooltip cursor, repaints the tooltip box, and for the legend and
   * options windows whose shown flag is set, clears the flag and brings the window to the front.
   */
  @Override
  public void onReleaseAt(IntPair intPair) {
    Point point = new Point(intPair.x, intPair.y);

    cursor = new Point(0, 0);
    if (graphBounds.inside(point.x, point.y)) {
      // Done only when the release is inside the plot; the 2-pixel offset and 6-pixel growth cover
      // the white outline drawn one pixel outside the box.
      focusComponent.repaint(tooltipBounds.x - 2, tooltipBounds.y - 2, tooltipBounds.width + 6,
          tooltipBounds.height + 6);
    }
    if (popupWindow != null && popupWindow.shown) {
      popupWindow.shown = false;
      popupWindow.toFront();
    }

    if (optionsDialog != null && optionsDialog.shown) {
      optionsDialog.shown = false;
      optionsDialog.toFront();
    }
  }

  /**
   * A hit on a button toggles its state, runs that button's action and repaints the button. A
   * press inside the plot sets cursor and draws the tooltip straight away.
   */
  @Override
  public void onPressAt(IntPair intPair) {
    Point point = new Point(intPair.x, intPair.y);

    // Buttons are laid out and drawn only when format char 2 is not 'n'.
    if (format.length() < 3 || format.charAt(2) != 'n') {
      for (int i = 0; i < 5; i++) {

        if (buttonBounds[i].inside(point.x, point.y)) {
          if (buttonStates[i] == 0) {
            buttonStates[i] = 1;
          } else {
            buttonStates[i] = 0;
          }
          switch (i) {
            case 0:

              repaintGraph();
              break;

            case 1:
              // A legend configured by control id is left alone; otherwise button 1 creates the
              // legend when turned on and hides and disposes it when turned off.
              if (legendControlId == 0) {
                if (buttonStates[1] == 1) {
                  popupWindow = new ValueWindow("LINES LEGEND", this);
                } else {
                  popupWindow.setVisible(false);
                  popupWindow.dispose();
                  popupWindow = null;
                }
              }
              break;
            case 2:

              if (buttonStates[2] == 1) {
                optionsDialog = new LineSettingsDialog("LINES OPTIONS", this);

              } else {
                optionsDialog.close();
                optionsDialog = null;
              }
              break;


            case 3:
              if (buttonStates[3] == 1) {
                // A host containing a colon is bracketed, the URL form for an IPv6 literal; the
                // page opens only when the button turns on.
                String url = "http://" + owner.serverHost;
                if (owner.serverHost.indexOf(':') != -1)
                  url = "http://[" + owner.serverHost + "]";
                url = url + ":" + owner.appWindow.webPort + "/@grp/web/grp.htm";

                owner.appWindow.openUrlWindow(url);
              }
              break;

            case 4:
              // Turning updates back on repaints the graph to show samples stored while they were
              // off.
              if (buttonStates[4] == 0) {
                repaintGraph();
              }
              break;
          }
          focusComponent.repaint(buttonBounds[i].x, buttonBounds[i].y,
                                 buttonBounds[i].width, buttonBounds[i].height);
        }
      }
    }


    if (graphBounds.inside(point.x, point.y)) {
      cursor.x = point.x;
      cursor.y = point.y;
      // Drawn directly rather than through repaint, on a Graphics object from getGraphics that is
      // disposed right after.
      Graphics g = focusComponent.getGraphics();
      drawTooltip(g);
      g.dispose();
    }
  }



  /**
   * Draws lines at every fifth value step (11 rows for 50 divisions) and every fifth of the 120
   * time steps (25 columns), at the same positions as the long axis ticks.
   */
  public void drawGrid(Graphics graphics, Color color) {
    Point start = new Point(0, 0);
    Point end = new Point(0, 0);

    start.x = graphBounds.x;
    end.x = graphBounds.x + graphBounds.width;

    graphics.setColor(color);
    for (int i = 0; i <= gridDivisions; i++) {
      if (i % 5 == 0) {

        start.y = graphBounds.y + graphBounds.height * i / gridDivisions;
        end.y = start.y;

        graphics.drawLine(start.x, start.y, end.x, end.y);
      }
    }
    start.y = graphBounds.y + graphBounds.height;
    end.y = graphBounds.y;
    for (int k = 0; k <= 120; k++) {

      if (k % 5 == 0) {

        start.x = graphBounds.x + graphBounds.width * k / 120;
        end.x = start.x;

        graphics.drawLine(start.x, start.y, end.x, end.y);
      }

      }

  }



  /**
   * Shows the x and y values at cursor in a two-line box as wide as the wider line, with its
   * bottom-right corner at the cursor. The y text comes from yToValue, so it is a percentage in
   * percent mode and a rate in rate mode.
   */
  public void drawTooltip(Graphics graphics) {
    graphics.setFont(new Font("Helvetica", Font.BOLD, 11));
    double timeAtCursor = xToTime(cursor.x);
    String xText;
    if (format.charAt(0) == 't') {
      int[] parts = chartData.splitTime((long) timeAtCursor);
      xText = "t=" + parts[2] + ":" + parts[1] + ":" + parts[0];
    } else if (format.charAt(0) == 'd') {
        String[] timeText = new String[1];
        String[] dateText = new String[1];
        chartData.formatTimestamp(timeText, dateText, (long) timeAtCursor);
        xText = timeText[0] + "," + dateText[0];
    } else {
      xText = formatValue(timeAtCursor);
    }

    String valueText = formatValue(yToValue(cursor.y));
    int textWidth = graphics.getFontMetrics().stringWidth(xText);
    int textHeight = graphics.getFontMetrics().getHeight();
    int valueWidth = graphics.getFontMetrics().stringWidth(valueText);
    if (textWidth < valueWidth) {
      textWidth = valueWidth;
    }
    tooltipBounds.reshape(cursor.x - textWidth, cursor.y - 2 * textHeight, textWidth, 2 * textHeight);
    graphics.setColor(Color.white);
    graphics.drawRect(tooltipBounds.x - 1, tooltipBounds.y - 1, tooltipBounds.width + 3,
        tooltipBounds.height + 3);
    // drawFrame gets the box shifted by the insets, while the white outline uses tooltipBounds
    // unchanged.
    drawFrame(graphics, new Rectangle(tooltipBounds.x - insets().left, tooltipBounds.y - insets().top,
            tooltipBounds.width, tooltipBounds.height));
    graphics.setColor(Color.black);
    graphics.drawString(xText, tooltipBounds.x, tooltipBounds.y + textHeight);
    graphics.drawString(valueText, tooltipBounds.x, tooltipBounds.y + 2 * textHeight+1);
  }

  /**
   * Percent mode shows the value truncated to an integer. Other values of magnitude one million or
   * more are scaled with " M", and those of one thousand or more with " K"; the rest go to
   * truncate3 unscaled. E.g. -2500000 gives truncate3(-2.5) + " M".
   */
  public String formatValue(double value) {
    if (percentMode != 0) {
      return (int) value + "";
    }
    String text;
    double magnitude = Math.abs(value);
    if (magnitude >= 1000000.0) {
      text = truncate3(value / 1000000.0) + " M";
    } else
    if (magnitude >= 1000.0) {
      text = truncate3(value / 1000.0) + " K";
    } else if (magnitude > 10.0) {
      text = truncate3(value) + "";
    } else {
      text = truncate3(value) + "";
    }
    return text;
  }




  /**
   * Moves end onto the rectangle border along the line from start, which stays fixed.
   * Each edge is tested in turn, so a corner overshoot is clipped twice. Integer division
   * truncates the new coordinate.
   */
  void clipSegment(Rectangle rect, Point start, Point end) {


    // Right edge: y moves in proportion to how far along x the edge lies; e.g. start (50, 50), end
    // (250, 150) and right edge 200 give end (200, 125).
    if (end.x > rect.x + rect.width) {
      end.y =
          start.y + (end.y - start.y) * (rect.x + rect.width - start.x) /
              (end.x - start.x);
      end.x = rect.x + rect.width;
    }




    // Left edge, mirrored; the divisor is nonzero whenever start is not also left of the edge.
    if (end.x < rect.x) {
      end.y = start.y + (end.y - start.y) * (start.x - rect.x) /
          (start.x - end.x);
      end.x = rect.x;
    }



    // Top edge: x is interpolated by how far start lies below the edge.
    if (end.y < rect.y) {
      end.x =
          start.x + (end.x - start.x) * (start.y - rect.y) /
              (start.y - end.y);
      end.y = rect.y;
    }




    // Bottom edge, mirrored from the top-edge case.
    if (end.y > rect.y + rect.height) {
      end.x =
          start.x + (end.x - start.x) * (rect.y + rect.height - start.y) /
              (end.y - start.y);
      end.y = rect.y + rect.height;
    }
  }

}
