/**
 * Description of one parameter: value range, step, display format, offset and scale, plus
 * dimensions and a timestamp.
 */
class ParamRecord {
	public String name, description, unit;
	double minValue, maxValue, step;
	double offset;
	double scale;
	public String format;
	public int width, height, depth,count ;
	public long timestamp;	
	public int index;

	public ParamRecord( String name, String description, String unit,
						double min, double max, double step,
						String format, double offset, double scale,
						int width, int height, int depth, int count, long timestamp,  int index ) {

		this.name = name;
		this.description = description;
		this.unit = unit;
		this.minValue = min;
		this.maxValue = max;
		this.step = step;
		this.format = format;
		this.offset = offset;
		this.scale = scale;

		this.width = width;
		this.height = height;
		this.depth = depth;
		this.count = count;
		this.timestamp = timestamp;
		this.index = index;
		// Any index of zero or below is normalised to -1.
		if ( this.index <=0 ) this.index = -1;
	}
}
