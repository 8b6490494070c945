/**
 * Description of one parameter: value range, critical value, display format, x range, value
 * mode, poll interval, host and legend controls, plus its slot.
 */
class ParamRecord {
	public String name, description, unit;
	double minValue, maxValue, criticalValue;
	double xMax;
	double xMin;
	public String format;
	public int valueMode, pollInterval, hostControlId,legendControlId ;
	public long slot;	
	public int index;

	public ParamRecord( String name, String description, String unit,
						double min, double max, double criticalValue,
						String format, double xMax, double xMin,
						int valueMode, int pollInterval, int hostControlId, int legendControlId, long slot,  int index ) {

		this.name = name;
		this.description = description;
		this.unit = unit;
		this.minValue = min;
		this.maxValue = max;
		this.criticalValue = criticalValue;
		this.format = format;
		this.xMax = xMax;
		this.xMin = xMin;

		this.valueMode = valueMode;
		this.pollInterval = pollInterval;
		this.hostControlId = hostControlId;
		this.legendControlId = legendControlId;
		this.slot = slot;
		this.index = index;
		// Any index of zero or below is normalised to -1.
		if ( this.index <=0 ) this.index = -1;
	}
}
