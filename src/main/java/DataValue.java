/**
 * One data value of a variable's set. The value is mutable, as sorting swaps values in place.
 */
class DataValue {
	double value;

	DataValue(double value) {
		this.value = value;
	}

	/**
	 * The Y value plotted for this point of a set with the given extent. The axis ranges are taken
	 * from the raw extents (updateAxisRange), so the point is plotted at its own value.
	 */
	double computeFor(ValueRange setExtent, Graph2d graph) {
		return value;
	}
}
