/*
 * Hands out blocks of ids from a step table. reserve reads the row for an id name, optionally
 * narrowed by an organ id, then writes ID_VALUE advanced by the block length. Callers turn the old
 * value into consecutive ints, longs or padded strings. The class-level transaction with
 * rollbackFor Exception makes the read and update commit or roll back together, and every
 * single-value method is just a block of length 1.
 */
package com.caldanor.lambo.plantform.service.support.idtable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * id生成器：取步长表中的ID_VALUE，并在同一事务中前移
 */
@Service("idtableService")
@Transactional(rollbackFor = Exception.class)
public class IdTableServiceImpl implements IIdTableService {

	@Autowired
	private IdTableServiceMapper idTableServiceMapper;

	public int nextIntValue(String id) throws Exception {
		return nextIntValues(id, 1)[0];
	}

	public long nextLongValue(String id) throws Exception {
		return nextLongValues(id, 1)[0];
	}

	public String nextStringValue(String id) throws Exception {
		return nextStringValues(id, 1)[0];
	}

	public String nextStringValueByOrganId(String id, String organId) throws Exception {
		return nextStringValuesByOrganId(id, organId, 1)[0];
	}

	public int[] nextIntValues(String id, int length) throws Exception {
		int start = reserve(id, null, length).getIdValue();
		// Values run from the stored start to start+length-1; for example, start 100 and length 3
		// give 100, 101, 102.
		return IntStream.range(start, start + length).toArray();
	}

	public long[] nextLongValues(String id, int length) throws Exception {
		return Arrays.stream(nextIntValues(id, length)).asLongStream().toArray();
	}

	public String[] nextStringValues(String id, int length) throws Exception {
		return nextStringValuesByOrganId(id, null, length);
	}

	/**
	 * 字符串id：前缀 + 补零到ID_LENGTH的值 + 后缀
	 */
	public String[] nextStringValuesByOrganId(String idName, String organId, int length) throws Exception {
		PubIdtable idtable = reserve(idName, organId, length);
		String prefix = idtable.getIdPrefix() == null ? "" : idtable.getIdPrefix();
		String suffix = idtable.getIdSuffix() == null ? "" : idtable.getIdSuffix();
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			StringBuilder value = new StringBuilder(String.valueOf(idtable.getIdValue() + i));
			// Padding only lengthens the value: with ID_LENGTH 5, value 42 becomes 00042, and a
			// six-digit value is kept whole.
			while (value.length() < idtable.getIdLength()) {
				value.insert(0, '0');
			}
			values[i] = prefix + value + suffix;
		}
		return values;
	}

	public List getIdTableDetail(Map param) {
		return idTableServiceMapper.getIdTableDetail(param);
	}

	public int updateIdValue(Map param) {
		return idTableServiceMapper.updateIdValue(param);
	}

	/**
	 * 锁定步长表的行，取出起始值后把ID_VALUE前移length
	 */
	private PubIdtable reserve(String id, String organId, int length) throws Exception {
		Map param = new HashMap();
		param.put("idId", id);
		param.put("organId", organId);
		List list = idTableServiceMapper.getIdTableDetail(param);
		// An unknown id name fails here instead of starting from zero.
		if (list == null || list.isEmpty()) {
			throw new Exception("步长表中没有id：" + id + "，计费站：" + organId);
		}
		// Only the first matching row is used.
		PubIdtable idtable = new PubIdtable((Map) list.get(0));
		// The next caller starts right after this block; with ID_VALUE 100 and length 3, the row
		// becomes 103.
		param.put("idValue", idtable.getIdValue() + length);
		idTableServiceMapper.updateIdValue(param);
		return idtable;
	}
}
