# Blank placeholder app: runs until it is stopped.
exec sleep infinity
