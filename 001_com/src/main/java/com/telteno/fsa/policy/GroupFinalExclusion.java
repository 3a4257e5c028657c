package com.telteno.fsa.policy;

import com.telteno.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the regular expressions listed in the resource oids-excluded-from-group-final.lst and
 * answers whether an OID fully matches any of them. They are compiled once, when the singleton is
 * created at class initialization.
 */
final class GroupFinalExclusion
{
	private static final GroupFinalExclusion SINGLETON = new GroupFinalExclusion();
	private final List<Pattern> groupFinalExclusionPatterns;

	public static GroupFinalExclusion getInstance()
	{
		return SINGLETON;
	}

	private GroupFinalExclusion()
	{
		List<String> exclusionPatternStrings = ResourceUtils.getResourceAsList("oids-excluded-from-group-final.lst");
		int patternCount = exclusionPatternStrings.size();
		groupFinalExclusionPatterns = new ArrayList<Pattern>(patternCount);
		int i = patternCount;
		while(--i >= 0)
		{
			String patternString = exclusionPatternStrings.get(i);
			// An invalid pattern throws PatternSyntaxException here, which fails class
			// initialization.
			Pattern pattern = Pattern.compile(patternString);
			groupFinalExclusionPatterns.add(pattern);
		}
	}

	boolean containsOid(String oid)
	{
		if(oid == null)
		{
			throw new NullPointerException();
		}
		int i = groupFinalExclusionPatterns.size();
		while(--i >= 0)
		{
			Pattern pattern = groupFinalExclusionPatterns.get(i);
			Matcher matcher = pattern.matcher(oid);
			// matches() requires the whole OID to match, not just a substring.
			if(matcher.matches())
			{
				return true;
			}
		}
		return false;
	}
}

//
// EOF
//
