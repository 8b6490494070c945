import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the keys or values of an int-keyed hash table, walking buckets from last to first and
 * each bucket's chain in order.
 */
class HashEnumerator implements Enumeration {

 boolean asKeys;

 int index;

 HashEntry[] buckets;                   // buckets of the owning table

 HashEntry nextEntry;

 HashEnumerator( HashEntry[] buckets, boolean asKeys ) {
	this.buckets = buckets;
	this.asKeys = asKeys;
	// Starts past the end; each bucket search decrements before reading.
	index = buckets.length;
 }

 public boolean hasMoreElements() {
	if ( nextEntry != null ) {

	 // more entries in this bucket

	 return true;
	}

	do {
	 // Stops once index reaches 0 on decrement, so bucket 0 is the last one visited.
	 if ( index-- <= 0 ) {
	  return false;
	 }
	} while ( ( nextEntry = buckets[ index ] ) == null );

	return true;
 }

 public Object nextElement() {

	// if there are no more entries in this bucket, look in the next potential bucket

	if ( nextEntry == null ) {
	 do {
	 } while ( ( index-- > 0 )
			 && ( ( nextEntry = buckets[ index ] ) == null ) );
	}

	if ( nextEntry != null ) {
	 HashEntry e = nextEntry;

	 nextEntry = e.next;

	 // Keys are boxed as Integer; values are returned as stored.
	 return asKeys ? new Integer( e.key )
			   : e.value;
	} else {
	 throw new NoSuchElementException( "IntHashtableEnumerator" );
	}
 }
}
