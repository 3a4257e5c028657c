/*
 * Static helpers that copy collections into modifiable or read-only sets, lists and maps, build
 * maps from entries, convert elements through converter objects, search with a pluggable equality
 * and join lists or maps. Each read-only variant wraps a fresh modifiable copy, so later changes
 * to the source do not show through. The set and list convert overloads pass a presized
 * destination to the three-argument convert, and mapToItself chains entry, convert and map to
 * build the element-to-itself lookup that getKey uses.
 */
package com.telteno.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FCollections {

	/**
	 * The result is a modifiable, insertion-ordered set in which a repeated argument keeps the
	 * position of its first occurrence.
	 */
	public static <T> Set<T> asSet( T... elements ) {
		return modifiableSetCopySameOrder( Arrays.asList( elements ) );
	}

	/**
	 * Under the Collection contract toArray returns a new array, so the read-only list does not
	 * track the source; the unchecked cast only retypes that array for Arrays.asList.
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> List<T> unmodifiableListCopy( final Collection<? extends T> c ) {
		return Collections.unmodifiableList( Arrays.asList( (T[]) c.toArray() ) );
	}

	public static <T> List<T> modifiableListCopy( final Collection<? extends T> c ) {
		return new ArrayList<T>( c );
	}

	public static <T> Set<T> unmodifiableSetCopy( Collection<? extends T> c ) {
		return Collections.unmodifiableSet( modifiableSetCopy( c ) );
	}

	public static <T> Set<T> modifiableSetCopy( Collection<? extends T> c ) {
		return new HashSet<T>( c );
	}

	public static <T extends Enum<T>> Set<T> unmodifiableEnumSetCopy( Class<T> klass, Collection<T> c ) {
		return Collections.unmodifiableSet( modifiableEnumSetCopy( klass, c ) );
	}

	/**
	 * EnumSet.noneOf needs the class token because an empty collection gives no element to take
	 * the enum type from.
	 */
	public static <T extends Enum<T>> Set<T> modifiableEnumSetCopy( Class<T> klass, Collection<T> c ) {
		Set<T> set = EnumSet.noneOf( klass );
		set.addAll( c );
		return set;
	}

	public static <T> Set<T> unmodifiableSetCopySameOrder( Collection<? extends T> c ) {
		return Collections.unmodifiableSet( modifiableSetCopySameOrder( c ) );
	}

	public static <T> Set<T> modifiableSetCopySameOrder( Collection<? extends T> c ) {
		return new LinkedHashSet<T>( c );
	}

	public static <K, V> Map<K, V> unmodifiableMapCopy( Map<? extends K, V> map ) {
		return Collections.unmodifiableMap( modifiableMapCopy( map ) );
	}

	public static <K, V> Map<K, V> modifiableMapCopy( Map<? extends K, V> map ) {
		return new HashMap<K, V>( map );
	}

	public static <K, V> Map<K, V> map( Collection<Map.Entry<K, V>> entries ) {
		int entryCount = entries.size();
		// Sizes the table for the default 0.75 load factor so it does not resize while filling:
		// for 9 entries the capacity is 9 + 3 + 1 = 13, and 13 * 0.75 = 9.75 holds 9.
		Map<K, V> map = new HashMap<K, V>( entryCount + entryCount / 3 + 1 );
		copyEntries( entries, map );
		return map;
	}

	public static <K, V> Map<K, V> mapWithSameOrder( Collection<Map.Entry<K, V>> entries ) {
		int entryCount = entries.size();
		Map<K, V> map = new LinkedHashMap<K, V>( entryCount + entryCount / 3 + 1 );
		copyEntries( entries, map );
		return map;
	}

	/**
	 * A later entry with an equal key overwrites the earlier value, and in a LinkedHashMap such a
	 * key keeps the position of its first insertion.
	 */
	private static <K, V> void copyEntries( Collection<Map.Entry<K, V>> entries, Map<K, V> map ) {
		for ( Map.Entry<? extends K, ? extends V> entry : entries ) {
			map.put( entry.getKey(), entry.getValue() );
		}
	}

	/**
	 * Returns a read-only pair: setValue always throws, and equals and hashCode are the identity
	 * versions inherited from Object.
	 */
	public static <K, V> Map.Entry<K, V> entry( final K key, final V value ) {
		return new Map.Entry<K, V>() {
			public K getKey() {
				return key;
			}

			public V getValue() {
				return value;
			}

			public V setValue( V value ) {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * When elements are equal, the map keeps the first instance as the key and the last as its
	 * value, since put replaces only the value.
	 */
	public static <T> Map<T, T> mapToItself( Collection<T> elements ) {
		return map( convert( elements, ItemToMapEntryConverter.<T>getInstance(), new ArrayList<Map.Entry<T, T>>() ) );
	}

	/**
	 * Returns the instance stored as a key in map that equals the given key, or null if there is
	 * none; each call builds a whole new map.
	 */
	public static <K> K getKey( Map<K, ?> map, K key ) {
		return mapToItself( map.keySet() ).get( key );
	}

	public static <T1, T2, Ex extends Throwable> Set<T2> convert( Set<T1> source, ExceptionConverter<T1, T2, Ex> converter ) throws Ex {
		return convert( source, converter, new HashSet<T2>( source.size() ) );
	}

	public static <T1, T2, Ex extends Throwable> List<T2> convert( List<T1> source, ExceptionConverter<T1, T2, Ex> converter ) throws Ex {
		return convert( source, converter, new ArrayList<T2>( source.size() ) );
	}

	/**
	 * If the converter throws, the exception propagates and dest keeps the elements already added.
	 */
	public static <T1, T2, Ex extends Throwable, CT1 extends Collection<T1>, CT2 extends Collection<T2>> CT2 convert( CT1 source, ExceptionConverter<T1, T2, Ex> converter, CT2 dest ) throws Ex {
		for ( T1 t1 : source ) {
			dest.add( converter.convert( t1 ) );
		}
		return dest;
	}

	/**
	 * If two source keys convert to equal keys, the one met later in the source map's iteration
	 * order wins.
	 */
	public static <K1, K2, V1, V2, Ex extends Throwable> Map<K2, V2> convert( Map<? extends K1, ? extends V1> map, ExceptionConverter<K1, K2, Ex> keysConverter, ExceptionConverter<V1, V2, Ex> valuesConverter ) throws Ex {
		Map<K2, V2> newMap = new HashMap<K2, V2>();
		for ( Map.Entry<? extends K1, ? extends V1> entry : map.entrySet() ) {
			K2 newKey = keysConverter.convert( entry.getKey() );
			V2 newValue = valuesConverter.convert( entry.getValue() );
			newMap.put( newKey, newValue );
		}
		return newMap;
	}

	/**
	 * Linear scan calling e.equal(element, key) that returns the first matching index, or -1; each
	 * step uses get, so a linked list costs quadratic time.
	 */
	public static <T> int searchIndex( List<? extends T> list, T key, Equality<? super T> e ) {
		for ( int i = 0; i < list.size(); i++ ) {
			if ( e.equal( list.get( i ), key ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null result means either no match or a matching null element.
	 */
	public static <T> T searchElement( Collection<? extends T> collection, T key, Equality<? super T> e ) {
		for ( T element : collection ) {
			if ( e.equal( element, key ) ) {
				return element;
			}
		}
		return null;
	}

	public static <T> List<T> list( Iterable<T> iterable ) {
		List<T> list = new ArrayList<T>();
		for ( T entry : iterable ) {
			list.add( entry );
		}
		return list;
	}

	public static <T> List<T> join( List<? extends T>... lists ) {
		List<T> join = new ArrayList<T>();
		for ( List<? extends T> list : lists ) {
			join.addAll( list );
		}
		return join;
	}

	/**
	 * On equal keys, maps later in the argument list override earlier ones.
	 */
	public static <K, V> Map<K, V> join( Map<? extends K, ? extends V>... maps ) {
		Map<K, V> join = new HashMap<K, V>();
		for ( Map<? extends K, ? extends V> map : maps ) {
			join.putAll( map );
		}
		return join;
	}

	/**
	 * The converter casts with Class.cast, so a wrong type fails with ClassCastException only when
	 * convert runs, and null passes through.
	 */
	public static <T> Converter<T, T> asIs( Class<T> type ) {
		return new AsIsConverter<T>( type );
	}

	public static <T> boolean containsSome( Collection<? extends T> container, Collection<? extends T> elements ) {
		for ( T element : elements ) {
			if ( container.contains( element ) ) {
				return true;
			}
		}
		return false;
	}

	public static interface Equality<T> {

		public boolean equal( T one, T another );
	}

	private FCollections() {
	}

	private static final class ItemToMapEntryConverter<T> implements Converter<T, Map.Entry<T, T>> {

		/**
		 * A single raw instance serves every T because convert keeps no state; getInstance retypes
		 * it without a check.
		 */
		private static final Converter INSTANCE = new ItemToMapEntryConverter();

		private ItemToMapEntryConverter() {
		}

		static <T> Converter<T, Map.Entry<T, T>> getInstance() {
			return INSTANCE;
		}

		public Map.Entry<T, T> convert( T element ) {
			return entry( element, element );
		}
	}

	private static final class AsIsConverter<T> implements Converter<T, T> {

		private final Class<T> klass;

		AsIsConverter( Class<T> klass ) {
			this.klass = klass;
		}

		public T convert( T element ) {
			return klass.cast( element );
		}
	}
}
