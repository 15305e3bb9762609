/*
 * Generates long ids from the current millisecond time plus random bits, through one shared
 * instance. Each nextId call draws fresh random worker and datacenter values from 0 to 30 and a
 * salt whose low twelve bits fill the bottom field. Because epoch is 0, the raw time sits in the
 * top bits.
 */
package com.jaltevia.core;

import java.util.Random;

public class SnowflakeIdGenerator {

	private static SnowflakeIdGenerator instance = new SnowflakeIdGenerator();

	private Random r = new Random();

	// 起始的时间戳
	private long epoch = 0;

	// 每一部分占用的位数
	private long workerIdBits = 5L; // 机器标识位数
	private long datacenterIdBits = 5L; // 数据中心标识位数
	private long sequenceBits = 12L; // 毫秒内自增位数

	// 每一部分的最大值
	private long maxWorkerId = -1L ^ (-1L << workerIdBits);
	private long maxDatacenterId = -1L ^ (-1L << datacenterIdBits);
	private long sequenceMask = -1L ^ (-1L << sequenceBits);

	private long workerId;
	private long datacenterId;
	private long randomSalt;

	// 每一部分向左的位移
	private long workerIdShift = sequenceBits;
	private long datacenterIdShift = sequenceBits + workerIdBits;
	/**
	 * The shifts are 12, 17 and 22. For example, time 1, datacenter 2, worker 3 and salt 5 give
	 * 4194304+262144+12288+5 = 4468741.
	 */
	private long timestampShift = sequenceBits + workerIdBits + datacenterIdBits;

	private long lastTimestamp = -1L;

	public static SnowflakeIdGenerator getInstance() {
		return instance;
	}

	// 获取长整形的ID
	public synchronized long nextId() {
		randomSalt = r.nextInt(1000000000);
		workerId = r.nextInt(31);
		datacenterId =  r.nextInt(31);
		
		long timestamp = currentTimeMillis();
		// lastTimestamp changes only after this check passes, so calls keep throwing until the
		// clock moves past it again.
		if (timestamp < lastTimestamp) {
			System.err.printf("clock is moving backwards.  Rejecting requests until %d.", lastTimestamp);
			throw new RuntimeException(String.format(
					"Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
		}

		lastTimestamp = timestamp;
		long id = ((timestamp - epoch) << timestampShift) | (datacenterId << datacenterIdShift)
				| (workerId << workerIdShift) | (randomSalt & sequenceMask);
		
		return id;
	}


	private long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
