/*
 * Draws the latest value of each visible series as a vertical bar, with a value scale, an optional
 * grid and threshold line, a row of five toggle buttons and a value readout shown while the mouse
 * is held, either in its own window or inside a control of the owner window. The constructor binds
 * the button images and calls configure, which copies the model's sample history into dataPoints
 * and reads axis limits and option characters from a ParamRecord. onLayoutChanged then sizes
 * plotRect, frameRect, the buttons and axisFont before anything is painted. addSample appends one
 * sample per series, shifting the oldest out once 121 slots are full, widens the y or rate range
 * and moves the x view as needed, then repaints. yMin and yMax are shared scratch fields: the
 * conversion methods and paintExtra swap in 0..100 for percent mode or rateYMin..rateYMax for rate
 * mode, then restore them from savedYMin and savedYMax.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

class BarGraphFrame extends ResizableGraphFrame {
    /**
     * One toggle state per button, 0 released and 1 pressed, flipped by onPressAt. Button 0 shows
     * the grid, 1 the legend window, 2 the options dialog, 3 opens a web page, and 4 set to 1
     * makes addSample store samples without repainting.
     */
    public int[] buttonStates;
    /**
     * Click areas of the five buttons, in component coordinates; onLayoutChanged puts button 0 at
     * the right end of the row and each next one 1.5 button sizes further left.
     */
    public Rectangle[] buttonRects;
    /**
     * Area the bars are drawn in, offset by insetX and insetY; every pixel-to-value conversion
     * maps across its width or height, so it must be laid out before any conversion or paint.
     */
    public Rectangle plotRect;
    /**
     * Same size as plotRect but not offset by insets; drawFrame outlines it and the bar labels are
     * placed just below its bottom edge.
     */
    public Rectangle frameRect;
    /**
     * Box of the last cursor readout, kept so onReleaseAt can repaint exactly that area to erase
     * it.
     */
    public Rectangle cursorLabelRect;
    /**
     * Width of the sample scale label minus a fifth of buttonSize, recomputed in onLayoutChanged.
     */
    public int axisLabelWidth;
    /**
     * Line height of axisFont, recomputed with it in onLayoutChanged.
     */
    public int fontHeight;
    /**
     * Indexed [series][sample][0 = value, 1 = time]. Sample slots 0..120 are used, because
     * addSample trims the count back to 121 when it reaches 122.
     */
    public double[][][] dataPoints;
    /**
     * Set to 1 the first time addSample shifts the oldest sample out; configure sets it back to 0.
     */
    public int bufferFull;
    /**
     * Text under each bar when option character 1 is 'l'; otherwise bars are labelled with their
     * 1-based series number.
     */
    public String[] seriesNames;
    /**
     * paintExtra divides the plot width by this with integer division to get each bar's width; 0
     * leaves each bar as wide as the whole plot.
     */
    public int barCount;
    /**
     * Per series: 0 hides it, -1 takes its colour from seriesColorIndex, and any other value n
     * uses palette entry n - 1, so the other valid values are 1..48.
     */
    public int[] seriesModes;
    public int[] seriesColorIndex;
    public int nextColorIndex;
    /**
     * Number of tick intervals on the value scale; onLayoutChanged fixes it at 50, and paintExtra
     * and drawGrid label or line every fifth one.
     */
    public int numGridDivisions;
    public int halfGridSpacing;
    /**
     * Client height divided by 50, in pixels; the axis font size is one more than this and the bar
     * label row is 1.5 times this tall.
     */
    public int gridLineSpacing;
    /**
     * Model elapsed time read when the x axis is a time axis; addSample stamps every series with
     * it instead of the caller's times.
     */
    public long lastTime;
    /**
     * Option characters read by position: 0 't' for a time axis, 1 'l' for named bar labels, 2 'n'
     * to hide the buttons, 3 '0' and 4 '0' to turn off y and x auto-ranging, 5 '1' for the
     * critical line and 6 '1' to discard stored samples in configure. Positions 1 to 6 are
     * length-checked first, but position 0 is read directly, so the string must not be empty.
     */
    public String modeString;
    /**
     * Current x view; the x conversions map plotRect's width onto viewStartValue..viewEndValue,
     * and addSample moves it when a sample time falls outside.
     */
    public double viewEndValue;
    public double viewStartValue;
    /**
     * Pixel where the mouse was pressed inside the plot; an x of 0 means no readout, which
     * paintExtra tests before drawing one.
     */
    Point cursorPoint;
    /**
     * addSample reads and clears this flag when it is 1; it then marks the scale as dirty.
     */
    public int rescalePending;
    /**
     * Slot numbers into chartData.groupSlots for each button's released image, with
     * buttonDownIcons holding the pressed image slot; a slot holding -1 means that image is not
     * drawn.
     */
    public int[] buttonUpIcons;
    public int[] buttonDownIcons;
    /**
     * Null until onLayoutChanged creates it; paintExtra sets it on the Graphics, so layout must
     * run before the first paint.
     */
    public Font axisFont = null;

    /**
     * Copies the model's samples, rebuilds the data range, and sets the axis limits and mode flags
     * from paramRecord. modeString must be non-null before the first charAt(0) check, and it is
     * reassigned from paramRecord.format before that check.
     */
    public void configure(GroupController group, ParamRecord paramRecord) {
        // Clearing dataRangeSet makes the next value seen, here or in addSample, replace dataMin
        // and dataMax instead of widening them.
        this.bufferFull = 0;
        this.rescalePending = 0;
        this.dataRangeSet = false;

        // Option character 7 set to '1' discards the collected samples
        if (this.modeString != null && this.modeString.length() >= 7 && this.modeString.charAt(6) == '1') {
            this.chartData.sampleCount = 0;
        }

        // Read after the optional discard, so with that option the copy loop does nothing and
        // dataRangeSet stays false.
        this.sampleCount = this.chartData.sampleCount;

        // Copies every sample of all 48 series. In rate mode the range covers the slope between
        // each sample and the one before it, so sample 0 adds nothing; values 10 and 30 at times 2
        // and 4 give a slope of 10. Other modes use the raw values. history must hold at least 48
        // series and the count must fit the 122 sample slots.
        for (int i = 0; i < this.sampleCount; i++) {
            for (int j = 0; j < 48; j++) {
                this.dataPoints[j][i][0] = this.chartData.history[j][i][0];
                this.dataPoints[j][i][1] = this.chartData.history[j][i][1];

                if (paramRecord.valueMode == 1) {
                    if (i > 0) {
                        double slope = (this.dataPoints[j][i][0] - this.dataPoints[j][i - 1][0]) /
                                      (this.dataPoints[j][i][1] - this.dataPoints[j][i - 1][1]);

                        if (!this.dataRangeSet) {
                            this.dataMin = slope;
                            this.dataMax = slope;
                            this.dataRangeSet = true;
                        } else {
                            if (slope > this.dataMax) {
                                this.dataMax = slope;
                            }

                            if (slope < this.dataMin) {
                                this.dataMin = slope;
                            }
                        }
                    }
                } else {
                    double value = this.dataPoints[j][i][0];

                    if (!this.dataRangeSet) {
                        this.dataMin = value;
                        this.dataMax = value;
                        this.dataRangeSet = true;
                    } else {
                        if (value > this.dataMax) {
                            this.dataMax = value;
                        }

                        if (value < this.dataMin) {
                            this.dataMin = value;
                        }
                    }
                }
            }
        }

        // This can differ from the index fixed in the constructor, where the frame was registered
        // in chartData.barWindows.
        this.graphIndex = (int) paramRecord.slot;

        // criticalValue sets the height of the horizontal line paintExtra draws when option
        // character 5 is '1'.
        this.yMax = paramRecord.maxValue;
        this.yMin = paramRecord.minValue;
        this.criticalValue = paramRecord.criticalValue;

        // Reversed limits are swapped so yMin <= yMax afterwards; a max of 0 and a min of 100
        // become 0..100.
        if (this.yMin > this.yMax) {
            double temp = this.yMin;
            this.yMin = this.yMax;
            this.yMax = temp;
        }

        this.viewEndValue = paramRecord.xMax;
        this.viewStartValue = paramRecord.xMin;

        // Same ordering rule for the x view, so the x conversions map left to right.
        if (this.viewStartValue > this.viewEndValue) {
            double temp = this.viewStartValue;
            this.viewStartValue = this.viewEndValue;
            this.viewEndValue = temp;
        }

        this.modeString = paramRecord.format;

        // A leading 't' makes the x axis a time axis
        if (this.modeString.charAt(0) == 't') {
            // The configured span is kept but the view now starts at the model's oldest time: an x
            // range of 0..60 with oldestTime 1000 gives a view of 1000..1060.
            double span = this.viewEndValue - this.viewStartValue;

            this.viewStartValue = this.chartData.oldestTime;
            this.lastTime = this.chartData.elapsed;
            this.viewEndValue = this.viewStartValue + span;
            this.pollInterval = this.chartData.pointCount;
        }

        this.percentMode = 0;
        this.rateMode = 0;
        this.absoluteMode = 0;

        // Exactly one of the three mode flags ends up set; any valueMode other than 1 or 2 is
        // drawn as absolute values.
        switch (paramRecord.valueMode) {
            case 0:
                this.absoluteMode = 1;
                break;

            case 1:
                this.rateMode = 1;
                // In rate mode the y axis uses rateYMin and rateYMax. Auto-scaling widens these
                // without touching yMin and yMax.
                this.rateYMin = this.yMin;
                this.rateYMax = this.yMax;
                break;

            case 2:
                this.percentMode = 1;
                break;

            default:
                this.absoluteMode = 1;
                break;
        }

        // Both axes auto-range and the critical line is off unless an option character says
        // otherwise; a string too short to hold a position keeps that default.
        this.autoRangeX = 1;
        this.autoRangeY = 1;
        this.showCriticalLine = 0;

        if (this.modeString.length() >= 4 && this.modeString.charAt(3) == '0') {
            this.autoRangeY = 0;
        }

        if (this.modeString.length() >= 5 && this.modeString.charAt(4) == '0') {
            this.autoRangeX = 0;
        }

        if (this.modeString.length() >= 6 && this.modeString.charAt(5) == '1') {
            this.showCriticalLine = 1;
        }

        // recenterCount sets how much addSample widens a non-time view each time it jumps, so it
        // restarts at 0.
        this.recenterCount = 0;
        this.activeIndex = 0;
        // The conversion methods and paintExtra reset yMin and yMax to these after each temporary
        // percent or rate switch. The two pairs must therefore be updated together.
        this.savedYMin = this.yMin;
        this.savedYMax = this.yMax;
        this.nextColorIndex = 0;

        // After this loop every series is hidden, so addSample changes neither ranges nor the view
        // for it and paintExtra draws no bar for it until its seriesModes entry is made nonzero.
        for (int i = 0; i < 48; i++) {
            this.seriesModes[i] = 0;
            // A seriesModes value of 0 hides the series. When the mode is -1, seriesColorIndex supplies
            // the colour index, so it must be set to 0..47 before such a series is drawn.
            this.seriesColorIndex[i] = -1;
        }

        // caption becomes the window title and the heading centred over the plot; unitLabel is
        // drawn above the value scale.
        this.statusText = paramRecord.name;
        this.caption = paramRecord.description;
        this.unitLabel = paramRecord.unit;
        this.hostControlId = paramRecord.hostControlId;
        this.legendControlId = paramRecord.legendControlId;
    }

    /**
     * Registers the frame with the model and binds the button bitmaps. The frame is then shown
     * either as its own window (hostControlId 0) or inside an existing control of the owner window.
     */
    public BarGraphFrame(ClientWindow clientWindow, GroupController group, String panelId, ParamRecord record) {
        super(clientWindow, group, panelId);
        // Registers this frame in chartData.barWindows at the index taken from record.slot,
        // overwriting whatever that entry held.
        this.graphIndex = (int) record.slot;
        this.chartData.barWindows[this.graphIndex] = this;
        // dataPoints has 49 series rows but every loop in this class uses the first 48; each row
        // holds 122 sample slots of value and time.
        this.buttonStates = new int[5];
        this.buttonRects = new Rectangle[5];
        this.dataPoints = new double[49][122][2];
        this.seriesNames = new String[48];
        this.seriesModes = new int[48];
        this.seriesColorIndex = new int[48];
        this.mode = "TBR";
        this.cursorPoint = new Point(0, 0);
        this.plotRect = new Rectangle(0, 0, 0, 0);
        this.frameRect = new Rectangle(0, 0, 0, 0);
        this.cursorLabelRect = new Rectangle(0, 0, 0, 0);

        for (int i = 0; i < 5; i++) {
            this.buttonRects[i] = new Rectangle(0, 0, 0, 0);
        }

        this.popupWindow = null;
        this.optionsDialog = null;

        // Only a frame with its own window takes a window icon, from group slot 2; -1 there means
        // no image was bound.
        if (record.hostControlId == 0) {
            this.chartData.bindGroup("BMP_BTBARS", 2, this.graphIndex + 300);
            int iconIndex = this.chartData.groupSlots[2];

            if (iconIndex != -1) {
                this.setIconImage(this.owner.appWindow.images[iconIndex]);
            }
        }

        // Each button binds a pair of slots: an odd slot for the released image and the following
        // even slot for the pressed image. paintExtra looks these up through groupSlots.
        this.chartData.bindGroup("BMP_OP0", 4, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_OP1", 5, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_SS0", 6, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_SS1", 7, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_LG0", 8, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_LG1", 9, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_HL0", 10, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_HL1", 11, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_QT0", 12, this.graphIndex + 300);
        this.chartData.bindGroup("BMP_QT1", 13, this.graphIndex + 300);
        // Button i draws groupSlots[buttonUpIcons[i]] when released and
        // groupSlots[buttonDownIcons[i]] when pressed, so this table pairs each button with one of
        // the slot pairs bound above.
        this.buttonUpIcons = new int[5];
        this.buttonDownIcons = new int[5];
        this.buttonUpIcons[0] = 6;
        this.buttonDownIcons[0] = 7;
        this.buttonUpIcons[1] = 8;
        this.buttonDownIcons[1] = 9;
        this.buttonUpIcons[2] = 4;
        this.buttonDownIcons[2] = 5;
        this.buttonUpIcons[3] = 10;
        this.buttonDownIcons[3] = 11;
        this.buttonUpIcons[4] = 12;
        this.buttonDownIcons[4] = 13;
        // All buttons start released: the grid is hidden, no legend or options window is opened by
        // a button, and repainting is not frozen.
        this.buttonStates[0] = 0;
        this.buttonStates[1] = 0;
        this.buttonStates[2] = 0;
        this.buttonStates[3] = 0;
        this.buttonStates[4] = 0;
        // This must run before the layout below, because onLayoutChanged reads modeString and
        // percentMode.
        this.configure(group, record);

        // A stand-alone frame draws itself; otherwise it draws into the host control found by
        // hostControlId, with zero insets.
        if (this.hostControlId == 0) {
            this.focusComponent = this;
            this.setTitle(this.caption);
            this.showGraph(panelId);
        } else {
            this.customInsets = new Insets(0, 0, 0, 0);

            int controlIndex = this.owner.findControlIndex(this.hostControlId);
            this.focusComponent = this.owner.getComponentAt(controlIndex);

            // A GraphLabel or KeyButton host is given a reference back to this frame.
            if (this.focusComponent instanceof GraphLabel) {
                ((GraphLabel) this.focusComponent).owner = this;
            } else if (this.focusComponent instanceof KeyButton) {
                ((KeyButton) this.focusComponent).dialog = this;
            }

            // The layout must be computed before the first repaint, because paintExtra uses plotRect
            // and axisFont.
            this.onLayoutChanged();
            this.focusComponent.repaint();
        }

        // A legend tied to a control id is opened at once; button 1 then leaves it alone, because
        // onPressAt only creates or closes the legend when legendControlId is 0.
        if (this.legendControlId != 0) {
            this.popupWindow = new BarLegendWindow("BARS LEGEND", this);
        }
    }

    /**
     * Maps a pixel column across plotRect linearly onto the view; with plotRect at x 40 and width
     * 200 and a view of 0..100, pixel 140 gives 50.
     */
    public double xPixelToValue(int pixelX) {
        int width = this.plotRect.width;
        int x = this.plotRect.x;
        double minTime = this.viewStartValue;
        double maxTime = this.viewEndValue;
        double offset = pixelX - x;

        return minTime + (maxTime - minTime) * offset / width;
    }

    /**
     * Maps a pixel row to a value, the plot top giving yMax and the bottom yMin; with y 10, height
     * 100 and a 0..100 range, pixel 35 gives 75. In percent mode the result is a percentage, not a
     * value in savedYMin..savedYMax. yMin and yMax are restored from the saved pair before
     * returning.
     */
    public double yPixelToValue(int pixelY) {
        // The y range is switched temporarily for percent and rate modes
        if (this.percentMode != 0) {
            this.yMin = 0.0D;
            this.yMax = 100.0D;
        }

        // Applied second, so the rate range would win if both flags were set; configure sets only
        // one.
        if (this.rateMode != 0) {
            this.yMin = this.rateYMin;
            this.yMax = this.rateYMax;
        }

        int height = this.plotRect.height;
        int y = this.plotRect.y;
        double offset = pixelY - y;

        double value = this.yMax - (this.yMax - this.yMin) * offset / height;
        this.yMin = this.savedYMin;
        this.yMax = this.savedYMax;

        return value;
    }

    /**
     * Maps a view value to a pixel column, truncating toward zero; with plotRect at x 40, width
     * 200 and a view of 0..100, value 25 gives 90. Values outside the view give columns outside
     * plotRect.
     */
    public int xValueToPixel(double value) {
        int width = this.plotRect.width;
        int x = this.plotRect.x;
        double minTime = this.viewStartValue;
        double maxTime = this.viewEndValue;
        double offset = value - minTime;

        return (int) (x + width * offset / (maxTime - minTime));
    }

    /**
     * Maps a value to a pixel row, larger values higher up. After the optional percent step, plot
     * y 10, height 100 and a 0..100 range turn 25 into row 85. Values beyond the range give rows
     * outside plotRect; paintExtra clamps bars itself. Restoring yMin and yMax from the saved pair
     * also cancels any range switch a caller made before calling.
     */
    public int yValueToPixel(double yValue) {
        double value = yValue;

        // The y range is switched temporarily for percent and rate modes
        if (this.percentMode != 0) {
            // The value is first taken as a percentage of the savedYMin..savedYMax range,
            // before the range is swapped. For example, range 0..200 and value 50 give 25.
            value = (value - this.savedYMin) * 100.0D / (this.savedYMax - this.savedYMin);
            this.yMin = 0.0D;
            this.yMax = 100.0D;
        }

        if (this.rateMode != 0) {
            this.yMin = this.rateYMin;
            this.yMax = this.rateYMax;
        }

        int height = this.plotRect.height;
        int y = this.plotRect.y;
        double offset = value - this.yMin;

        int pixel = (int) ((y + height) - height * offset / (this.yMax - this.yMin));
        this.yMin = this.savedYMin;
        this.yMax = this.savedYMax;

        return pixel;
    }

    /**
     * One pixel is added to width and height because drawRect outlines reach one pixel past a
     * rectangle's size; the height is also extended 22 pixels below the plot.
     */
    public void repaintPlot() {
        this.focusComponent.repaint(this.plotRect.x, this.plotRect.y, this.plotRect.width + 1,
                                 this.plotRect.height + 1 + 22);
    }

    /**
     * values and times must hold at least 48 entries, indexed by series; on a time axis the times
     * array is overwritten in place with lastTime.
     */
    public void addSample(double[] values, double[] times) {
        // Corners of the vertical band between the previous and new sample's columns, widened by a
        // pixel on each side and spanning the full plot height.
        Point[] strip = new Point[4];

        for (int x = 0; x < 4; x++) {
            strip[x] = new Point(0, 0);
        }

        // Index 0 is set when a band is computed, 2 when the rate range changes or a rescale is
        // pending, 3 when the x view moves, and 4 when the y range changes.
        int[] dirtyFlags = new int[5];

        if (this.modeString.charAt(0) == 't') {
            this.lastTime = this.chartData.elapsed;
        }

        this.sampleCount++;

        int i;

        // Once the buffer is full, the oldest sample is shifted out
        if (this.sampleCount == 122) {
            // The count reached 122, so slots 1..120 of every series move down one and the count
            // drops back to 121; the new sample then goes into slot 120, and slot 121 is never
            // written.
            this.bufferFull = 1;

            for (i = 0; i < 48; i++) {
                for (int j = 0; j <= 119; j++) {
                    this.dataPoints[i][j][0] = this.dataPoints[i][j + 1][0];
                    this.dataPoints[i][j][1] = this.dataPoints[i][j + 1][1];
                }
            }

            this.sampleCount = 121;
        }

        if (this.rescalePending == 1) {
            this.rescalePending = 0;
            dirtyFlags[2] = 1;
        }

        // Every series stores its value and time, hidden ones too, so a series made visible later
        // already has its history; only visible series affect ranges, the view and the band.
        for (i = 0; i < 48; i++) {
            if (this.modeString.charAt(0) == 't') {
                times[i] = this.lastTime;
            }

            this.dataPoints[i][this.sampleCount - 1][0] = values[i];
            this.dataPoints[i][this.sampleCount - 1][1] = times[i];

            if (this.seriesModes[i] != 0) {
                if (this.rateMode != 0) {
                    // A slope needs a previous sample: it is the value change over the time change
                    // since slot sampleCount - 2.
                    if (this.sampleCount >= 2) {
                        double value = (values[i] - this.dataPoints[i][this.sampleCount - 2][0]) /
                                       (times[i] - this.dataPoints[i][this.sampleCount - 2][1]);

                        if (!this.dataRangeSet) {
                            this.dataMin = value;
                            this.dataMax = value;
                            this.dataRangeSet = true;
                        } else {
                            if (value > this.dataMax) {
                                this.dataMax = value;
                            }

                            if (value < this.dataMin) {
                                this.dataMin = value;
                            }
                        }

                        // When the data passes the rate range it grows with a tenth of the old
                        // span as margin: a range of 0..100 and a maximum of 120 give a top of
                        // 130. The low side uses the span after that change. If the maximum lies
                        // above the bottom by less than 1% of the span, the top shrinks to bottom
                        // plus a tenth of the span: 0..1000 with a maximum of 5 gives 0..100.
                        if (this.autoRangeY != 0) {
                            if (this.dataMax > this.rateYMax) {
                                this.rateYMax = this.dataMax + (this.rateYMax - this.rateYMin) / 10.0D;
                                dirtyFlags[2] = 1;
                            }

                            if (this.dataMin < this.rateYMin) {
                                this.rateYMin = this.dataMin - (this.rateYMax - this.rateYMin) / 10.0D;
                                dirtyFlags[2] = 1;
                            }

                            if (this.dataMax > this.rateYMin && this.dataMax - this.rateYMin < (this.rateYMax - this.rateYMin) / 100.0D) {
                                this.rateYMax = this.rateYMin + (this.rateYMax - this.rateYMin) / 10.0D;
                                dirtyFlags[2] = 1;
                            }
                        }
                    }
                } else {
                    // dataMin and dataMax are not reset here, so they hold the extremes of every
                    // value counted since configure, not only the stored window.
                    if (!this.dataRangeSet) {
                        this.dataMax = this.dataMin = values[i];
                        this.dataRangeSet = true;
                    } else {
                        if (values[i] > this.dataMax) {
                            this.dataMax = values[i];
                        }

                        if (values[i] < this.dataMin) {
                            this.dataMin = values[i];
                        }
                    }

                    // Same rules as the rate range, but savedYMin and savedYMax are updated too,
                    // because the conversion methods and paintExtra restore yMin and yMax from
                    // them; without it the next conversion would undo the new limits. In percent
                    // mode this also moves the base values are scaled against.
                    if (this.autoRangeY != 0) {
                        if (this.dataMax > this.yMax) {
                            this.yMax = this.dataMax + (this.yMax - this.yMin) / 10.0D;
                            this.savedYMax = this.yMax;
                            dirtyFlags[4] = 1;
                        }

                        if (this.dataMin < this.yMin) {
                            this.yMin = this.dataMin - (this.yMax - this.yMin) / 10.0D;
                            this.savedYMin = this.yMin;
                            dirtyFlags[4] = 1;
                        }

                        if (this.dataMax > this.yMin && this.dataMax - this.yMin < (this.yMax - this.yMin) / 100.0D) {
                            this.savedYMax = this.yMin + (this.yMax - this.yMin) / 10.0D;
                            this.yMax = this.savedYMax;
                            dirtyFlags[4] = 1;
                        }
                    }
                }

                // A time axis scrolls so the new time sits at the right edge with the same span: a
                // view of 1000..1060 and a time of 1075 become 1015..1075.
                if ((times[i] > this.viewEndValue || times[i] < this.viewStartValue) && this.autoRangeX != 0) {
                    if (this.modeString.charAt(0) == 't') {
                        double span = this.viewEndValue - this.viewStartValue;

                        this.viewEndValue = times[i];
                        this.viewStartValue = this.viewEndValue - span;
                    } else {
                        double span = this.viewEndValue - this.viewStartValue;
                        // Each time the view jumps, it widens by another tenth and centres on the
                        // new time. For example, with a span of 10, a recenterCount of 2 gives a
                        // range of 12, so time 50 gives a view of 44..56.
                        double range = span + this.recenterCount * span / 10.0D;

                        this.recenterCount++;
                        this.viewStartValue = times[i] - range / 2.0D;
                        this.viewEndValue = this.viewStartValue + range;
                    }

                    dirtyFlags[3] = 1;
                }

                if (this.sampleCount > 1) {
                    int newX = this.xValueToPixel(this.dataPoints[i][this.sampleCount - 1][1]);
                    int oldX = this.xValueToPixel(this.dataPoints[i][this.sampleCount - 2][1]);

                    // The band runs from the smaller column to the larger either way, so a time
                    // that goes backwards still gives a left-to-right band.
                    if (newX > oldX) {
                        newX = newX + 1;
                        oldX = oldX - 1;
                        strip[0].x = oldX;
                        strip[0].y = this.plotRect.y;
                        strip[1].x = newX;
                        strip[1].y = this.plotRect.y;
                        strip[2].x = newX;
                        strip[2].y = this.plotRect.y + this.plotRect.height + 1;
                        strip[3].x = oldX;
                        strip[3].y = this.plotRect.y + this.plotRect.height + 1;
                    } else {
                        newX = newX - 1;
                        oldX = oldX + 1;
                        strip[0].x = newX;
                        strip[0].y = this.plotRect.y;
                        strip[1].x = oldX;
                        strip[1].y = this.plotRect.y;
                        strip[2].x = oldX;
                        strip[2].y = this.plotRect.y + this.plotRect.height + 1;
                        strip[3].x = newX;
                        strip[3].y = this.plotRect.y + this.plotRect.height + 1;
                    }

                    dirtyFlags[0] = 1;
                }
            }
        }

        // With button 4 pressed, samples are still stored and ranges still move, but neither the
        // component nor the legend is updated.
        if (this.buttonStates[4] == 1) {
            return;
        }

        this.focusComponent.repaint();

        if (this.popupWindow != null) {
            // The legend is pointed at the newest slot, sampleCount - 1.
            this.popupWindow.setLevel(this.sampleCount - 1);
        }
    }

    @Override
    public void onLayoutChanged() {
        // Lays everything out from the host's size less insets. A client height of 400 gives a
        // buttonSize of 48, a gridLineSpacing of 8 and a 9-point axis font.
        Dimension size = this.focusComponent.size();
        Insets frameInsets = this.insets();

        this.clientWidth = size.width - frameInsets.left - frameInsets.right;
        this.clientHeight = size.height - frameInsets.top - frameInsets.bottom;
        this.buttonSize = (int) (this.clientHeight * 0.121D);
        this.numGridDivisions = 50;
        this.gridLineSpacing = this.clientHeight / 50;
        this.halfGridSpacing = this.gridLineSpacing / 2 + 1;

        // The sample text stands for the widest expected scale label in the current mode, and its
        // width becomes the left margin for the scale.
        String sampleText;

        if (this.percentMode != 0) {
            sampleText = "AAAAXXX";
        } else {
            sampleText = "-AAA.AAA MXX";
        }

        this.axisFont = new Font("Helvetica", Font.BOLD, this.gridLineSpacing + 1);

        int textWidth = this.focusComponent.getFontMetrics(this.axisFont).stringWidth(sampleText);
        int textHeight = this.focusComponent.getFontMetrics(this.axisFont).getHeight();

        this.axisLabelWidth = (int) (textWidth - 1 - this.buttonSize * 0.2D);
        this.fontHeight = textHeight;

        // Option character 3 set to 'n' hides the button row
        if (this.modeString.length() < 3 || this.modeString.charAt(2) != 'n') {
            // With buttons, the plot starts half a button down and loses two and a half buttons of
            // height: client height 400 and buttonSize 48 give a top of 24 and a height of 280.
            // plotRect is the same box shifted by insetX and insetY.
            this.frameRect.reshape(textWidth, (int) (0.5D * this.buttonSize),
                                        (int) (this.clientWidth - 0.5D * this.buttonSize - textWidth),
                                        (int) (this.clientHeight - 2 * this.buttonSize - 0.5D * this.buttonSize));
            this.plotRect.reshape(this.insetX(textWidth), this.insetY((int) (0.5D * this.buttonSize)),
                                   (int) (this.clientWidth - 0.5D * this.buttonSize - textWidth),
                                   (int) (this.clientHeight - 2 * this.buttonSize - 0.5D * this.buttonSize));

            // Button i sits i times 1.5 button sizes left of the plot's right end. Its top is the
            // plot bottom plus half the gap to the client bottom; the three buttonSize terms after
            // that cancel for sizes divisible by 3, such as 48.
            for (int i = 0; i < 5; i++) {
                int buttonX = (int) (this.plotRect.x + this.plotRect.width - i * (this.buttonSize * 1.5D) - this.buttonSize);
                int buttonWidth = this.buttonSize;
                int buttonY = this.plotRect.y + this.plotRect.height
                        + (this.clientHeight + frameInsets.top - (this.plotRect.y + this.plotRect.height)) / 2
                        + this.buttonSize / 3 + this.buttonSize / 3 - this.buttonSize * 2 / 3;
                int buttonHeight = this.buttonSize * 2 / 3;

                this.buttonRects[i].reshape(buttonX, buttonY, buttonWidth, buttonHeight);
            }

            return;
        }

        // Without buttons only 1.4 button sizes of height are taken off, so the plot is taller,
        // and buttonRects keep whatever they held before.
        this.frameRect.reshape(textWidth, (int) (0.5D * this.buttonSize),
                                    (int) (this.clientWidth - 0.5D * this.buttonSize - textWidth),
                                    (int) (this.clientHeight - 1.4D * this.buttonSize));
        this.plotRect.reshape(this.insetX(textWidth), this.insetY((int) (0.5D * this.buttonSize)),
                               (int) (this.clientWidth - 0.5D * this.buttonSize - textWidth),
                               (int) (this.clientHeight - 1.4D * this.buttonSize));
    }

    @Override
    public void paint(Graphics g) {
        // Both paint paths draw the same content through paintExtra.
        this.paintExtra(g);
    }

    @Override
    public void paintExtra(Graphics g) {
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        Point lineStart = new Point(0, 0);
        Point lineEnd = new Point(0, 0);
        new Point(0, 0);
        Point iconPos = new Point(0, 0);
        Color[] colors = new Color[48];
        int[] flags = new int[5];

        Color gray = Color.gray;
        Color darkGray = Color.darkGray;
        Color white = Color.white;
        Color green = new Color(0, 128, 0);
        Color red = new Color(255, 0, 0);
        Color gray2 = Color.gray;
        Color blue = new Color(0, 0, 255);
        Color yellow = new Color(255, 255, 0);
        Color lime = new Color(0, 255, 0);
        Color magenta = new Color(255, 0, 255);
        Color cyan = new Color(0, 255, 255);
        Color orange = new Color(255, 153, 0);

        colors[0] = red;
        colors[1] = blue;
        colors[2] = darkGray;
        colors[3] = white;
        colors[4] = lime;
        colors[5] = yellow;
        colors[6] = green;
        colors[7] = magenta;
        colors[8] = cyan;
        colors[9] = orange;

        // Entries 10..47 copy the entry ten places earlier, so colour indices i and i + 10 look
        // the same.
        for (int i = 10; i < 48; i++) {
            colors[i] = colors[i - 10];
        }

        // Fills the whole client area with the panel gradient first, so earlier bars are painted
        // over.
        rect.reshape(0, 0, this.clientWidth, this.clientHeight);
        g.setColor(devwin.panelColor);
        devwin.fillGradient((Graphics2D) g, devwin.panelColor, this.insetX(rect.x),
                            this.insetY(rect.y), rect.width, rect.height, true);
        g.setFont(this.axisFont);

        // The first yValueToPixel call below restores the saved pair, so this switch holds only
        // until then; each conversion switches the range again by itself.
        if (this.percentMode != 0) {
            this.yMin = 0.0D;
            this.yMax = 100.0D;
        }

        if (this.rateMode != 0) {
            this.yMin = this.rateYMin;
            this.yMax = this.rateYMax;
        }

        // The grid is drawn only while button 0 is pressed.
        if (this.buttonStates[0] != 0) {
            this.drawGrid(g, green);
        }

        int plotBottom = this.plotRect.y + this.plotRect.height;
        int left = this.plotRect.x + 1;
        int width = this.plotRect.width;

        // Each visible bar gets an equal share of the plot width: a width of 300 and a barCount of
        // 6 give 50-pixel bars, with the first bar one pixel wider.
        if (this.barCount != 0) {
            width /= this.barCount;
        }

        int right = left + 1 + width;

        // Visible series take slots left to right in series order, and hidden ones leave no gap. A
        // bar needs at least two stored samples; its height comes from the newest value, or in
        // rate mode from the newest slope, while yLower holds the previous level.
        for (int i = 0; i < 48; i++) {
            if (this.seriesModes[i] != 0 && this.sampleCount >= 2) {
                int last = this.sampleCount - 1;
                int yLower;
                int yUpper;

                if (this.rateMode == 0) {
                    yLower = this.yValueToPixel(this.dataPoints[i][last - 1][0]);
                    yUpper = this.yValueToPixel(this.dataPoints[i][last][0]);
                } else if (last > 1) {
                    yLower = this.yValueToPixel((this.dataPoints[i][last - 1][0] - this.dataPoints[i][last - 2][0]) / (this.dataPoints[i][last - 1][1] - this.dataPoints[i][last - 2][1]));
                    yUpper = this.yValueToPixel((this.dataPoints[i][last][0] - this.dataPoints[i][last - 1][0]) / (this.dataPoints[i][last][1] - this.dataPoints[i][last - 1][1]));
                } else {
                    // With exactly two samples there is only one slope, so both levels use it.
                    yUpper = this.yValueToPixel((this.dataPoints[i][last][0] - this.dataPoints[i][last - 1][0]) / (this.dataPoints[i][last][1] - this.dataPoints[i][last - 1][1]));
                    yLower = yUpper;
                }

                lineStart.x = left;
                lineStart.y = yLower;
                lineEnd.x = right;
                lineEnd.y = yUpper;

                if (this.seriesModes[i] == -1) {
                    g.setColor(colors[this.seriesColorIndex[i]]);
                } else {
                    g.setColor(colors[this.seriesModes[i] - 1]);
                }

                // Bars are clamped to the plot: a level above the top fills the whole height, one
                // below the bottom gives a zero-height bar, and otherwise the bar runs from the
                // level down to the plot bottom.
                if (yUpper < this.plotRect.y) {
                    rect.reshape(left, this.plotRect.y, right - left, this.plotRect.height);
                } else if (yUpper > this.plotRect.y + this.plotRect.height) {
                    rect.reshape(left, this.plotRect.y, right - left, 0);
                } else {
                    rect.reshape(left, yUpper, right - left, this.plotRect.y + this.plotRect.height - yUpper);
                }

                g.fillRect(rect.x, rect.y, rect.width, rect.height);
                g.setColor(Color.black);
                g.drawRect(rect.x, rect.y, rect.width, rect.height);

                // Advances to the next slot before rect is reused, so the label still sits under
                // the bar just drawn.
                left = right;
                right = left + width;

                // The label box keeps the bar's width, sits just below frameRect and is 1.5 grid
                // spacings tall; its x is shifted left by the left inset because frameRect is not
                // inset.
                rect.reshape(rect.x - this.insets().left, this.frameRect.y + this.frameRect.height,
                             rect.width, (int) (this.gridLineSpacing * 1.5D));

                String label;

                if (this.modeString.length() >= 2 && this.modeString.charAt(1) == 'l') {
                    label = this.seriesNames[i];
                } else {
                    label = String.valueOf(i + 1);
                }

                g.setColor(Color.black);
                this.drawAlignedText(g, rect, label, 0);
            }
        }

        // The line spans the plot width at criticalValue, scaled like a bar value, so in percent
        // mode it moves with savedYMin and savedYMax.
        if (this.showCriticalLine != 0) {
            g.setColor(white);
            lineStart.y = lineEnd.y = this.yValueToPixel(this.criticalValue);
            lineStart.x = this.plotRect.x;
            lineEnd.x = this.plotRect.x + this.plotRect.width;
            g.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
        }

        this.drawFrame(g, this.frameRect);

        // This repeats the switch made at the start of paintExtra, so the y scale uses the same range
        // as the bars.
        if (this.percentMode != 0) {
            this.yMin = 0.0D;
            this.yMax = 100.0D;
        }

        if (this.rateMode != 0) {
            this.yMin = this.rateYMin;
            this.yMax = this.rateYMax;
        }

        // Walks 51 tick rows from the top (i = 0) to the bottom (i = 50). Every fifth gets a long
        // tick and a label of yMin + (50 - i) * span / 50, so the top shows yMax; with a range of
        // 0..100, i = 10 is labelled 80. Other rows get a tick half as long.
        for (int i = 0; i <= this.numGridDivisions; i++) {
            lineEnd.x = this.plotRect.x - 1;
            lineStart.y = this.plotRect.y + this.plotRect.height * i / this.numGridDivisions;
            lineEnd.y = lineStart.y;

            if (i % 5 == 0) {
                lineStart.x = (int) (this.plotRect.x - 1 - this.buttonSize * 0.2D);
                double step = (this.numGridDivisions - i) * (this.yMax - this.yMin) / this.numGridDivisions;
                this.labelText = this.formatValue(this.yMin + step);

                double textWidth = g.getFontMetrics().stringWidth(this.labelText);
                double textHeight = g.getFontMetrics().getHeight();

                // Labels are right-aligned so they end at the tick's left end.
                int textX = lineStart.x - (int) textWidth;

                g.setColor(Color.black);
                g.drawString(this.labelText, textX, (int) (lineStart.y - textHeight / 2.0D + textHeight));

                // Above the top label go the unit, with " %" or " /sec" added in percent or rate
                // mode, and the caption, centred over the plot on the same line.
                if (i == 0) {
                    this.labelText = this.unitLabel;

                    int textY = lineStart.y - (int) (textHeight * 1.5D) - 1;

                    if (this.percentMode != 0) {
                        this.labelText = this.labelText + " %";
                    }

                    if (this.rateMode != 0) {
                        this.labelText = this.labelText + " /sec";
                    }

                    g.drawString(this.labelText, textX, textY + (int) textHeight);

                    this.labelText = this.caption;

                    rect.y = textY;
                    rect.height = (int) textHeight;
                    double titleWidth = g.getFontMetrics().stringWidth(this.labelText);

                    rect.x = this.plotRect.x + this.plotRect.width / 2 - (int) titleWidth / 2 - 2;
                    rect.width = (int) (titleWidth + 4.0D);

                    g.drawString(this.labelText, (int) (this.plotRect.x + this.plotRect.width / 2 - titleWidth / 2.0D), textY + (int) textHeight);
                }
            } else {
                lineStart.x = (int) (this.plotRect.x - 1 - this.buttonSize * 0.1D);
                lineEnd.x = this.plotRect.x - 1;
            }

            g.setColor(green);
            g.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
        }

        // Buttons are drawn only when the row is shown, with the pressed or released image for
        // each state.
        if (this.modeString.length() < 3 || this.modeString.charAt(2) != 'n') {
            for (int i = 0; i < 5; i++) {
                int iconSlot;

                if (this.buttonStates[i] == 1) {
                    iconSlot = this.buttonDownIcons[i];
                } else {
                    iconSlot = this.buttonUpIcons[i];
                }

                iconPos.x = this.buttonRects[i].x;
                iconPos.y = this.buttonRects[i].y;

                int imageIndex = this.chartData.groupSlots[iconSlot];

                if (imageIndex != -1) {
                    g.drawImage(this.owner.appWindow.images[imageIndex], this.buttonRects[i].x,
                                this.buttonRects[i].y, this.buttonRects[i].width, this.buttonRects[i].height, this.focusComponent);
                }
            }
        }

        // Redraws the readout while the mouse is held inside the plot.
        if (this.cursorPoint.x != 0) {
            this.drawCursorLabel(g);
        }

        // Restores the configured range so fields read after painting hold the absolute limits
        // again.
        this.yMin = this.savedYMin;
        this.yMax = this.savedYMax;

        g.setColor(Color.black);
        // One pixel is taken off each size so the drawRect border ends on the last client pixel
        // instead of past it.
        rect.reshape(0, 0, this.clientWidth - 1, this.clientHeight - 1);
        g.drawRect(this.insetX(rect.x), this.insetY(rect.y), rect.width, rect.height);
    }

    @Override
    public void onReleaseAt(IntPair point) {
        // Ends the readout: cursorPoint back at x 0 makes paintExtra skip it, and the old readout
        // box with its outline is repainted, but only when the release is inside the plot. Any
        // shown legend or options window has its shown flag cleared and is brought to the front.
        Point p = new Point(point.x, point.y);

        this.cursorPoint = new Point(0, 0);

        if (this.plotRect.inside(p.x, p.y)) {
            this.focusComponent.repaint(this.cursorLabelRect.x - 1, this.cursorLabelRect.y - 1,
                                     this.cursorLabelRect.width + 3 + 1, this.cursorLabelRect.height + 3 + 1);
        }

        if (this.popupWindow != null && this.popupWindow.shown) {
            this.popupWindow.shown = false;
            this.popupWindow.toFront();
        }

        if (this.optionsDialog != null && this.optionsDialog.shown) {
            this.optionsDialog.shown = false;
            this.optionsDialog.toFront();
        }
    }

    @Override
    public void onPressAt(IntPair point) {
        // Buttons respond only while the row is shown; each click flips that button's state, runs
        // its action, then repaints that button.
        Point mouse = new Point(point.x, point.y);

        if (this.modeString.length() < 3 || this.modeString.charAt(2) != 'n') {
            for (int i = 0; i < 5; i++) {
                if (this.buttonRects[i].inside(mouse.x, mouse.y)) {
                    if (this.buttonStates[i] == 0) {
                        this.buttonStates[i] = 1;
                    } else {
                        this.buttonStates[i] = 0;
                    }

                    switch(i) {
                    case 0:
                        this.repaintPlot();
                        break;

                    // The legend button acts only when the legend is not tied to a control;
                    // otherwise only its image flips.
                    case 1:
                        if (this.legendControlId == 0) {
                            if (this.buttonStates[1] == 1) {
                                this.popupWindow = new BarLegendWindow("BARS LEGEND", this);
                            } else {
                                this.popupWindow.setVisible(false);
                                this.popupWindow.dispose();
                                this.popupWindow = null;
                            }
                        }
                        break;

                    // Presses alternate between creating and closing the options dialog, keeping
                    // button state and optionsDialog in step.
                    case 2:
                        if (this.buttonStates[2] == 1) {
                            this.optionsDialog = new BarsOptions("BARS OPTIONS", this);
                        } else {
                            this.optionsDialog.close();
                            this.optionsDialog = null;
                        }
                        break;

                    // Opens a page on the server's web port, adding brackets when the host holds a
                    // colon. Only the pressing click opens it; the next click just releases the
                    // button.
                    case 3:
                        if (this.buttonStates[3] == 1) {
                            String baseUrl = "http://" + this.owner.serverHost;

                            // IPv6 addresses need brackets in a URL
                            if (this.owner.serverHost.indexOf(':') != -1) {
                                baseUrl = "http://[" + this.owner.serverHost + "]";
                            }

                            String pageUrl = baseUrl + ":" + this.owner.appWindow.webPort + "/@grp/web/grp.htm";

                            this.owner.appWindow.openUrlWindow(pageUrl);
                        }
                        break;

                    // Releasing button 4 repaints the plot at once to show samples stored while
                    // frozen.
                    case 4:
                        if (this.buttonStates[4] == 0) {
                            this.repaintPlot();
                        }
                        break;

                    default:
                        break;
                    }

                    this.focusComponent.repaint(this.buttonRects[i].x, this.buttonRects[i].y, this.buttonRects[i].width, this.buttonRects[i].height);
                }
            }
        }

        // A press inside the plot draws the readout straight onto the component's Graphics, which
        // is disposed afterwards; paintExtra redraws it while cursorPoint.x is nonzero.
        if (this.plotRect.inside(mouse.x, mouse.y)) {
            this.cursorPoint.x = mouse.x;
            this.cursorPoint.y = mouse.y;
            Graphics g = this.focusComponent.getGraphics();
            this.drawCursorLabel(g);
            g.dispose();
        }
    }

    /**
     * Draws 11 horizontal lines at every fifth of the 50 scale divisions, then 25 vertical lines
     * splitting the plot width into 24 equal columns.
     */
    public void drawGrid(Graphics g, Color gridColor) {
        Point lineStart = new Point(0, 0);
        Point lineEnd = new Point(0, 0);

        lineStart.x = this.plotRect.x;
        lineEnd.x = this.plotRect.x + this.plotRect.width;
        g.setColor(gridColor);

        for (int i = 0; i <= this.numGridDivisions; i++) {
            if (i % 5 == 0) {
                lineStart.y = this.plotRect.y + this.plotRect.height * i / this.numGridDivisions;
                lineEnd.y = lineStart.y;
                g.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
            }
        }

        lineStart.y = this.plotRect.y + this.plotRect.height;
        lineEnd.y = this.plotRect.y;

        for (int i = 0; i <= 120; i++) {
            if (i % 5 == 0) {
                lineStart.x = this.plotRect.x + this.plotRect.width * i / 120;
                lineEnd.x = lineStart.x;
                g.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
            }
        }
    }

    /**
     * Builds x and y texts for the pressed pixel; on a time axis the x text joins splitTime parts
     * 2, 1 and 0 with colons. The box is as wide as the wider text and one line tall, placed so
     * its bottom-right corner is at the cursor.
     */
    public void drawCursorLabel(Graphics g) {
        g.setFont(new Font("Helvetica", Font.BOLD, 11));

        String xText;
        if (this.modeString.charAt(0) == 't') {
            int[] timeParts = this.chartData.splitTime((long) this.xPixelToValue(this.cursorPoint.x));

            xText = "t=" + timeParts[2] + ":" + timeParts[1] + ":" + timeParts[0];
        } else {
            xText = this.formatValue(this.xPixelToValue(this.cursorPoint.x));
        }

        String yText = this.formatValue(this.yPixelToValue(this.cursorPoint.y));

        int textWidth = g.getFontMetrics().stringWidth(xText);
        int textHeight = g.getFontMetrics().getHeight();
        int yTextWidth = g.getFontMetrics().stringWidth(yText);

        if (textWidth < yTextWidth) {
            textWidth = yTextWidth;
        }

        this.cursorLabelRect.reshape(this.cursorPoint.x - textWidth, this.cursorPoint.y - textHeight, textWidth, textHeight);

        // A white outline one pixel outside the box is drawn first, then the panel frame, then the
        // y value inside.
        g.setColor(Color.white);
        g.drawRect(this.cursorLabelRect.x - 1, this.cursorLabelRect.y - 1, this.cursorLabelRect.width + 3, this.cursorLabelRect.height + 3);

        // drawFrame is given coordinates with the insets taken off, as with frameRect.
        Rectangle labelRect = new Rectangle(this.cursorLabelRect.x - this.insets().left, this.cursorLabelRect.y -
                                            this.insets().top, this.cursorLabelRect.width, this.cursorLabelRect.height);

        g.setColor(devwin.panelColor);
        this.drawFrame(g, labelRect);
        g.setColor(Color.black);
        g.drawString(yText, this.cursorLabelRect.x, this.cursorLabelRect.y + textHeight);
    }

    /**
     * Percent values are truncated to whole numbers, so 42.9 shows as 42. Otherwise values of at
     * least a million or a thousand in size are divided down and given an " M" or " K" suffix, so
     * 2500 becomes truncate3(2.5) followed by " K"; smaller values go to truncate3 unchanged.
     */
    public String formatValue(double value) {
        if (this.percentMode != 0) {
            return String.valueOf((int) value);
        }

        double abs = Math.abs(value);
        String text;

        if (abs >= 1000000.0D) {
            text = String.valueOf(this.truncate3(value / 1000000.0D)) + " M";
        } else if (abs >= 1000.0D) {
            text = String.valueOf(this.truncate3(value / 1000.0D)) + " K";
        } else if (abs > 10.0D) {
            text = String.valueOf(this.truncate3(value));
        } else {
            text = String.valueOf(this.truncate3(value));
        }

        return text;
    }

    // Moves the end point of a line from start to end onto the border of rect
    void clipToRect(Rectangle rect, Point start, Point end) {
        // The right, left, top and bottom edges are checked in that order, each step using the end
        // point left by the one before, with integer arithmetic truncating. Start (0,0), end
        // (20,10) and a rectangle at x 0 of width 10 move the end to (10,5).
        if (end.x > rect.x + rect.width) {
            end.y = start.y + (end.y - start.y) * (rect.x + rect.width - start.x) / (end.x - start.x);
            end.x = rect.x + rect.width;
        }

        if (end.x < rect.x) {
            end.y = start.y + (end.y - start.y) * (start.x - rect.x) / (start.x - end.x);
            end.x = rect.x;
        }

        if (end.y < rect.y) {
            end.x = start.x + (end.x - start.x) * (start.y - rect.y) / (start.y - end.y);
            end.y = rect.y;
        }

        if (end.y > rect.y + rect.height) {
            end.x = start.x
                    + (end.x - start.x) * (rect.y + rect.height - start.y) / (end.y - start.y);
            end.y = rect.y + rect.height;
        }
    }

}
