INSERT INTO metainfo (name, value)
	SELECT * FROM TABLE(name VARCHAR = ('fspms.db.created.withVersion', 'fspms.db.created.on', 'fspms.customer.id'),
	                    value VARCHAR = ?)
	UNION ALL VALUES
		('fspms.installation.id', CAST(RANDOM_UUID() AS VARCHAR)),
		('fspms.statistics.lastTimeSent', NULL),
		('fspms.statistics.lastUpdatePeriod', NULL)
